/*
 * JUnit checks of the two-click cable interaction and every message it sends. A click while
 * holding cables selects a first connector, and a second click links the pair, using one cable
 * unless the player is in creative mode. Sneak-clicks select and remove a link and return the
 * cable. The refusals cover the same block, an existing link, full slots, a removed first end,
 * other dimensions and distance. An empty-handed sneak-click pair also unlinks, with its own
 * wording. The wired network is read through getNamesRemote on a computer under a hub.
 */
package net.soltano.cc_rj45;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.shared.ComputerBlockEntity;
import dan200.computercraft.shared.ComputerCraft;
import dan200.computercraft.shared.WiredModemFullBlockEntity;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import org.junit.jupiter.api.Test;

class CableLinkTest {
    private static ItemLike cable() { return CCRJ45.NET_CONNECTOR_CABLE.get(); }

    /**
     * Every placement is at y 64, so distances in the messages come from x and z only.
     */
    private static BlockPos put(TestWorld w, ItemLike item, int x, int z) { return w.place(item, new BlockPos(x, 64, z)); }

    private static BlockPos conn(TestWorld w, int x, int z) { return put(w, CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), x, z); }

    private static Set<BlockPos> links(TestWorld w, BlockPos pos) { return w.<NetCableConnectorBlockEntity>be(pos).getLinkedPositions(); }

    /**
     * Returns only the message after the second click.
     */
    private static String clicks(TestWorld w, BlockPos first, BlockPos second) {
        w.click(first);
        w.click(second);
        return w.lastMessage();
    }

    private static String sneakClicks(TestWorld w, BlockPos first, BlockPos second) {
        w.sneakClick(first);
        w.sneakClick(second);
        return w.lastMessage();
    }

    /** Puts a connector in the nether and has the player click first in the overworld, then there. */
    private static String acrossDimensions(TestWorld w, BlockPos first, boolean sneak) {
        ServerLevel nether = w.server.getLevel(Level.NETHER);
        // The nether connector keeps the same x and z, ten blocks higher.
        BlockPos there = first.offset(0, 10, 0);
        nether.setBlockAndUpdate(there, CCRJ45.NET_CABLE_CONNECTOR.get().defaultBlockState());
        // The sneak flag picks whether the two clicks go through the link path or the unlink path.
        w.player.setShiftKeyDown(sneak);
        w.click(first);
        // The player moves to the nether for the second click and comes back, so later calls act
        // in the overworld again.
        w.player.setLevel(nether);
        w.click(there);
        w.player.setLevel(w.level);
        w.player.setShiftKeyDown(false);
        return w.lastMessage();
    }

    private static Object remoteNames(ComputerBlockEntity computer) throws Exception {
        // Asks the peripheral on the computer's top side, where the hub sits, for the first return
        // value.
        return computer.call(Direction.UP, "getNamesRemote")[0];
    }

    @Test
    void twoClicksLinkConnectorsIntoOneNetworkAndSneakClicksSplitIt() throws Exception {
        try (TestWorld w = new TestWorld()) {
            BlockPos a = conn(w, 0, 0);
            BlockPos hub = put(w, CCRJ45.NET_CABLE_HUB_ITEM.get(), 6, 0);
            w.level.setBlockAndUpdate(a.below(), ComputerCraft.WIRED_MODEM_FULL.get().defaultBlockState());
            w.<WiredModemFullBlockEntity>be(a.below()).setPeripheral("printer_0", new IPeripheral() {
                public String getType() { return "printer"; }
                public boolean equals(IPeripheral other) { return other == this; }
            });
            w.level.setBlockAndUpdate(hub.below(), ComputerCraft.COMPUTER_NORMAL.get().defaultBlockState());
            ComputerBlockEntity computer = w.be(hub.below());
            assertTrue(computer.attach(Direction.UP));
            // Before any cable the computer sees no remote peripherals.
            assertEquals(List.of(), remoteNames(computer));

            w.hold(cable(), 3);
            w.click(a);
            // A plain connector reports 2 slots; the hub's message at the sneak-click reports 4.
            assertEquals("Connector selected (0/2 links), now click a second connector", w.lastMessage());
            w.click(hub);
            assertEquals("Link created", w.lastMessage());
            assertEquals(Set.of(hub), links(w, a));
            assertEquals(Set.of(a), links(w, hub));
            // Linking used one of the three held cables.
            assertEquals(2, w.player.getMainHandItem().getCount());
            assertEquals(List.of("printer_0"), remoteNames(computer));

            w.sneakClick(hub);
            assertEquals("Connector selected (1/4 links), now sneak-click the other end to unlink", w.lastMessage());
            w.sneakClick(a);
            assertEquals("Link removed", w.lastMessage());
            assertEquals(Set.of(), links(w, a));
            assertEquals(Set.of(), links(w, hub));
            assertEquals(List.of(), remoteNames(computer));
            // Unlinking gave the cable back, restoring the count to 3.
            assertEquals(3, w.player.getInventory().countItem(CCRJ45.NET_CONNECTOR_CABLE.get()));
            assertEquals("These are not linked", sneakClicks(w, a, hub));

            // creative: the cable is neither used nor given back
            w.player.getAbilities().instabuild = true;
            assertEquals("Link created", clicks(w, a, hub));
            assertEquals(List.of("printer_0"), remoteNames(computer));
            assertEquals("Link removed", sneakClicks(w, hub, a));
            // In creative mode the link neither took nor returned a cable, so the count stays at
            // 3.
            assertEquals(3, w.player.getInventory().countItem(CCRJ45.NET_CONNECTOR_CABLE.get()));
        }
    }

    @Test
    void eachRefusalTellsThePlayerWhy() {
        try (TestWorld w = new TestWorld()) {
            // a is 3 blocks from b and from c, and d is diagonal at about 4.2, so none of the
            // refusals below are about distance.
            BlockPos a = conn(w, 20, 0), b = conn(w, 23, 0), c = conn(w, 20, 3), d = conn(w, 23, 3), gone = conn(w, 26, 0);
            w.hold(cable(), 16);
            assertEquals("Both ends must be in the same dimension", acrossDimensions(w, a, false));
            assertEquals("Pick a different block", clicks(w, a, a));
            assertEquals("Link created", clicks(w, a, b));
            // Clicking in reverse order still finds the existing link.
            assertEquals("These are already linked", clicks(w, b, a));
            assertEquals("Link created", clicks(w, a, c));
            // a now holds 2 of 2 links; the wording names whichever end is full, first or second.
            assertEquals("The first connector has no free slot (2/2)", clicks(w, a, d));
            assertEquals("This connector has no free slot (2/2)", clicks(w, d, a));
            assertEquals(Set.of(b, c), links(w, a));
            assertEquals(Set.of(), links(w, d));

            w.click(gone);
            w.player.gameMode.destroyBlock(gone);
            w.click(d);
            assertEquals("The first connector is gone", w.lastMessage());
            // Of 16 cables only the two successful links used one, so the refused and gone-end
            // clicks cost nothing.
            assertEquals(14, w.player.getMainHandItem().getCount());

            // too far: 15 blocks for a connector, 38 for a huge one; the smaller limit of the two ends wins
            BlockPos e = conn(w, 40, 0), atLimit = conn(w, 55, 0), beyond = conn(w, 40, 16);
            w.hold(cable(), 16);
            // e to atLimit is exactly 15 blocks and links, so the limit is inclusive; e to beyond
            // is 16 and is refused.
            assertEquals("Link created", clicks(w, e, atLimit));
            assertEquals("Too far: 16 blocks (max 15 for the first, 15 for the second)", clicks(w, e, beyond));
            ItemLike huge = CCRJ45.NET_CABLE_CONNECTOR_HUGE_ITEM.get();
            BlockPos h1 = put(w, huge, 60, 0), h2 = put(w, huge, 60, 30), g = conn(w, 60, -20);
            w.hold(cable(), 16);
            // h1 to g is 20 blocks, over g's 15 though under the huge connector's 38. The message
            // lists limits in click order, as the reversed click shows.
            assertEquals("Too far: 20 blocks (max 38 for the first, 15 for the second)", clicks(w, h1, g));
            assertEquals("Too far: 20 blocks (max 15 for the first, 38 for the second)", clicks(w, g, h1));
            // The two huge connectors are 30 apart, within 38 for both.
            assertEquals("Link created", clicks(w, h1, h2));
            assertEquals(Set.of(), links(w, g));
        }
    }

    @Test
    void sneakUseInTheAirClearsAPendingSelection() {
        try (TestWorld w = new TestWorld()) {
            BlockPos a = conn(w, 80, 0), b = conn(w, 83, 0), c = conn(w, 86, 0);
            w.hold(cable(), 4);
            w.player.setShiftKeyDown(true);
            // Sneak use in the air with nothing selected passes; with a selection it succeeds and
            // clears it.
            assertEquals(InteractionResult.PASS, w.useInAir(InteractionHand.MAIN_HAND));
            w.player.setShiftKeyDown(false);
            w.click(a);
            w.player.setShiftKeyDown(true);
            assertEquals(InteractionResult.SUCCESS, w.useInAir(InteractionHand.MAIN_HAND));
            w.player.setShiftKeyDown(false);
            assertEquals("Selection cleared", w.lastMessage());
            w.click(b);
            assertEquals("Connector selected (0/2 links), now click a second connector", w.lastMessage());
            w.click(c);
            assertEquals("Link created", w.lastMessage());
            assertEquals(Set.of(c), links(w, b));
            // a was cleared before the link, so it never joined.
            assertEquals(Set.of(), links(w, a));

            // a pick made standing is replaced by a sneak-click, which starts an unlink
            w.click(a);
            w.sneakClick(b);
            // b already holds the link to c, hence 1 of 2.
            assertEquals("Connector selected (1/2 links), now sneak-click the other end to unlink", w.lastMessage());
            w.sneakClick(c);
            assertEquals("Link removed", w.lastMessage());
        }
    }

    @Test
    void emptyHandSneakClicksUnlinkWithEveryMessage() {
        try (TestWorld w = new TestWorld()) {
            BlockPos a = conn(w, 100, 0), b = conn(w, 103, 0), c = conn(w, 106, 0), d = conn(w, 109, 0);
            w.hold(cable(), 1);
            assertEquals("Link created", clicks(w, a, b));
            // The single cable was used, leaving the hand empty for the empty-hand unlink path.
            assertTrue(w.player.getMainHandItem().isEmpty());
            w.sneakClick(a);
            assertEquals("Connector selected, now sneak-click the linked connector", w.lastMessage());
            w.sneakClick(b);
            assertEquals("Link removed", w.lastMessage());
            assertEquals(Set.of(), links(w, a));
            assertEquals(Set.of(), links(w, b));
            // The cable comes back even though the unlink was done empty-handed.
            assertEquals(1, w.player.getInventory().countItem(CCRJ45.NET_CONNECTOR_CABLE.get()));

            w.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            assertEquals("Pick a different connector", sneakClicks(w, a, a));
            assertEquals("These connectors are not linked", sneakClicks(w, a, c));
            w.sneakClick(d);
            w.player.gameMode.destroyBlock(d);
            w.sneakClick(a);
            assertEquals("The first connector is gone", w.lastMessage());
            assertEquals("Both connectors must be in the same dimension", acrossDimensions(w, a, true));
            // The returned cable was in the main hand, so clearing it leaves none, and none of the
            // refusals since handed one back.
            assertEquals(0, w.player.getInventory().countItem(CCRJ45.NET_CONNECTOR_CABLE.get()));
        }
    }

    @Test
    void aLowerConnectorLimitRefusesALinkTheDefaultAllowed() {
        try (TestWorld w = new TestWorld()) {
            BlockPos a = conn(w, 120, 0), b = conn(w, 128, 0);
            w.hold(cable(), 2);
            try {
                Config.CONNECTOR_MAX_CABLE_LENGTH.set(5);
                // a and b are 8 blocks apart, beyond the lowered limit of 5 at both ends.
                assertEquals("Too far: 8 blocks (max 5 for the first, 5 for the second)", clicks(w, a, b));
            } finally {
                Config.CONNECTOR_MAX_CABLE_LENGTH.set(Config.CONNECTOR_MAX_CABLE_LENGTH.getDefault());
            }
            // After the default is restored the same pair links, so the default allows at least 8
            // blocks.
            assertEquals("Link created", clicks(w, a, b));
        }
    }
}
