/*
 * Checks rope bridges made with network cable between two rope anchors. Creating a bridge joins
 * the anchors' wired networks, draws a rope, records the link in world save data and in the
 * client-side link map, and uses one cable. A bridge can be removed with a sneak-click using the
 * cable, with shears on an anchor, or by breaking an anchor. Each removal must clear every trace
 * and return the cable. Helpers place anchors, put a modem with a printer above an anchor, click
 * two blocks in turn, count cables and read an anchor's roped holders. bridge combines them and
 * returns a probe on the far anchor's node.
 */
package net.soltano.cc_rj45;

import static dev.simulated_team.simulated.Simulated.*;
import static org.junit.jupiter.api.Assertions.*;

import dan200.computercraft.api.network.wired.*;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.shared.ComputerCraft;
import dan200.computercraft.shared.WiredModemFullBlockEntity;
import dev.simulated_team.simulated.content.items.rope.RopeItem;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.soltano.cc_rj45.aero.BridgeLinkWorldSaveData;
import net.soltano.cc_rj45.aero.BridgeWiredElement;
import net.soltano.cc_rj45.aero.ClientBridgeState;
import org.junit.jupiter.api.Test;

class RopeBridgeTest {
    /** Records the peripheral names its network offers. */
    static BlockPos anchor(TestWorld world, int x, int z, Supplier<? extends Block> block) {
        BlockPos pos = new BlockPos(x, 64, z);
        world.level.setBlockAndUpdate(pos, block.get().defaultBlockState());
        return pos;
    }

    static void printerOn(TestWorld world, BlockPos anchor) {
        // The modem goes directly above the anchor, so the printer reaches the anchor's network
        // through that neighbour.
        world.level.setBlockAndUpdate(anchor.above(), ComputerCraft.WIRED_MODEM_FULL.get().defaultBlockState());
        ((WiredModemFullBlockEntity) world.be(anchor.above())).setPeripheral("printer_0", new IPeripheral() {
            public String getType() { return "printer"; }
            public boolean equals(IPeripheral other) { return other == this; }
        });
    }

    static void link(TestWorld world, BlockPos a, BlockPos b) {
        // Two clicks with whatever the player holds: the first selects an end, and the second
        // completes or refuses the link.
        world.click(a);
        world.click(b);
    }

    static int cables(TestWorld world) { return world.player.getInventory().countItem(CCRJ45.NET_CONNECTOR_CABLE.get()); }

    /**
     * The positions the anchor's rope holder is tied to, which shows whether a rope was drawn.
     */
    static Set<BlockPos> ropes(TestWorld world, BlockPos anchor) { return RopeItem.getRopeHolder(world.level, anchor).getRopedHolders(); }

    @Test
    void cableBridgesTwoAnchorsAndSneakCableRemovesTheBridge() {
        try (TestWorld world = new TestWorld()) {
            BlockPos a = anchor(world, 0, 0, ROPE_CONNECTOR), b = anchor(world, 6, 0, ROPE_WINCH);
            TestWorld.Probe probe = bridge(world, a, b, 3);
            // The rope is held by a and runs to b. isLinked is true even with the anchors given in
            // the reverse of click order.
            assertEquals(Set.of(b), ropes(world, a));
            assertTrue(BridgeLinkWorldSaveData.get(world.level).isLinked(b, a));
            // The client map stores the link under both anchors.
            assertEquals(Map.of(a, Set.of(b), b, Set.of(a)), ClientBridgeState.getAllLinks());
            // Three cables went in and one was used.
            assertEquals(2, cables(world));

            // A second link between the same anchors is refused and keeps the cable.
            link(world, a, b);
            assertEquals("These are already linked", world.lastMessage());
            assertEquals(2, cables(world));

            // Sneak-clicking both ends removes the bridge and gives the cable back, so the count
            // returns to three.
            world.sneakClick(b);
            world.sneakClick(a);
            assertEquals("Link removed", world.lastMessage());
            assertEquals(Set.of(), ropes(world, b));
            assertGone(world, probe, 3, a, b);
        }
    }

    /** With only n cables, a printer on a and a probe on b, bridges a to b; returns the probe. */
    static TestWorld.Probe bridge(TestWorld world, BlockPos a, BlockPos b, int n) {
        printerOn(world, a);
        // The probe wraps b's own wired node, reached with a null side, so it sees what b's
        // network offers.
        TestWorld.Probe probe = new TestWorld.Probe(world.level.getCapability(WiredElementCapability.get(), b, null).getNode());
        give(world, n);
        world.click(a);
        assertEquals("Rope anchor selected, now click a second anchor", world.lastMessage());
        world.click(b);
        assertEquals("Rope bridge created", world.lastMessage());
        assertEquals(Set.of("printer_0"), probe.seen);
        return probe;
    }

    static void give(TestWorld world, int n) {
        // Clearing the inventory first makes the cable count exact.
        Collections.fill(world.player.getInventory().items, ItemStack.EMPTY);
        world.hold(CCRJ45.NET_CONNECTOR_CABLE.get(), n);
    }

    static void assertGone(TestWorld world, TestWorld.Probe probe, int cables, BlockPos... anchors) {
        BridgeLinkWorldSaveData data = BridgeLinkWorldSaveData.get(world.level);
        // Every listed anchor must be free of links in the save data, the probe must have lost the
        // printer, the client map must be empty and the cable count must match.
        for (BlockPos p : anchors) assertFalse(data.hasAnyLink(p));
        assertEquals(Set.of(), probe.seen);
        assertEquals(Map.of(), ClientBridgeState.getAllLinks());
        assertEquals(cables, cables(world));
    }

    @Test
    void shearsOrBreakingAnAnchorRemovesItsLink() {
        try (TestWorld world = new TestWorld()) {
            BlockPos a = anchor(world, 0, 20, ROPE_CONNECTOR), b = anchor(world, 5, 20, ROPE_WINCH);
            // Here the printer sits on b and the probe on a. One cable is used, and shearing a
            // cuts the link and returns that cable.
            TestWorld.Probe probe = bridge(world, b, a, 1);
            world.hold(Items.SHEARS, 1);
            world.click(a);
            assertEquals("Rope links cut", world.lastMessage());
            assertEquals(Set.of(), ropes(world, b));
            assertGone(world, probe, 1, a, b);

            BlockPos c = anchor(world, 0, 40, ROPE_CONNECTOR), d = anchor(world, 5, 40, ROPE_WINCH);
            probe = bridge(world, d, c, 1);
            // Breaking an anchor in the player's game mode removes its link as well.
            assertTrue(world.player.gameMode.destroyBlock(c));
            assertGone(world, probe, 1, c, d);
        }
    }

    @Test
    void shearsOrBreakingAnAnchorWithTwoLinksRemovesBoth() {
        try (TestWorld world = new TestWorld()) {
            BlockPos a = anchor(world, 0, 100, ROPE_CONNECTOR), b = anchor(world, 5, 100, ROPE_WINCH);
            BlockPos c = anchor(world, 0, 105, ROPE_CONNECTOR);
            // Two cables are given: one for the b-a link and one for the a-c link, so a holds two
            // links.
            TestWorld.Probe probe = bridge(world, b, a, 2);
            link(world, a, c);
            world.hold(Items.SHEARS, 1);
            world.click(a);
            // Shearing a clears both of its links at once.
            assertGone(world, probe, 1, a, b, c);

            // Fresh cables relink a to b and a to c before a is broken, which must clear both
            // links too.
            give(world, 2);
            link(world, a, b);
            link(world, a, c);
            assertTrue(world.player.gameMode.destroyBlock(a));
            assertGone(world, probe, 1, a, b, c);
        }
    }

    @Test
    void anAnchorAndAConnectorDoNotLink() {
        try (TestWorld world = new TestWorld()) {
            BlockPos a = anchor(world, 0, 60, ROPE_CONNECTOR);
            BlockPos connector = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(3, 64, 60));
            world.hold(CCRJ45.NET_CONNECTOR_CABLE.get(), 1);
            link(world, a, connector);
            // Mixed pairs are refused and the cable is kept.
            assertEquals("A rope anchor can only be linked to another rope anchor", world.lastMessage());
            assertEquals(1, cables(world));
        }
    }

    @Test
    void ropeBlocksOfferTheBridgeElementUntilAChunkUnloads() {
        try (TestWorld world = new TestWorld()) {
            BlockPos rope = anchor(world, 0, 80, ROPE_CONNECTOR), winch = anchor(world, 3, 80, ROPE_WINCH);
            WiredElement element = world.level.getCapability(WiredElementCapability.get(), rope, null);
            // The capability returns the element cached for the rope block entity, and the winch
            // offers a bridge element too. After the chunk unloads, getOrCreate builds a new
            // element.
            assertSame(BridgeWiredElement.getOrCreate(world.be(rope)), element);
            assertInstanceOf(BridgeWiredElement.class, world.level.getCapability(WiredElementCapability.get(), winch, null));
            world.level.unloadChunk();
            assertNotSame(element, BridgeWiredElement.getOrCreate(world.be(rope)));
        }
    }
}
