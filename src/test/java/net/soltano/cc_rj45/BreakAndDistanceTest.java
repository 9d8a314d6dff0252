/*
 * JUnit checks of how cable links end. Breaking a connector refunds one cable per link and cuts
 * the wired network at once. Lowering the configured maximum cable length makes over-long links
 * drop on a check that repeats every 20 ticks, with one cable each. The helpers place plain
 * connectors at y 64 and link two positions with one held cable, asserting the success message.
 * Tests that change Config.CONNECTOR_MAX_CABLE_LENGTH restore the earlier value in finally, since
 * the setting outlives each TestWorld.
 */
package net.soltano.cc_rj45;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.shared.ComputerBlockEntity;
import dan200.computercraft.shared.ComputerCraft;
import dan200.computercraft.shared.WiredModemFullBlockEntity;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import org.junit.jupiter.api.Test;

class BreakAndDistanceTest {
    private static Item cable() { return CCRJ45.NET_CONNECTOR_CABLE.get(); }

    private static void link(TestWorld world, BlockPos a, BlockPos b) {
        world.hold(cable(), 1);
        world.click(a);
        world.click(b);
        // A refused link would fail here rather than let a later assertion fail for an unrelated
        // reason.
        assertEquals("Link created", world.lastMessage());
    }

    private static BlockPos connector(TestWorld world, int x, int z) {
        return world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(x, 64, z));
    }

    private static Set<BlockPos> links(TestWorld world, BlockPos pos) {
        return world.<NetCableConnectorBlockEntity>be(pos).getLinkedPositions();
    }

    @Test
    void breakingALinkedConnectorDropsItsCableOnceAndSplitsTheNetwork() throws LuaException {
        try (TestWorld world = new TestWorld()) {
            // Layout: a connector sits on a full modem and a hub on a computer 6 blocks away in x;
            // a and hub are the positions just above them.
            BlockPos modem = new BlockPos(0, 64, 0), a = modem.above(), computer = new BlockPos(6, 64, 0), hub = computer.above();
            world.level.setBlockAndUpdate(modem, ComputerCraft.WIRED_MODEM_FULL.get().defaultBlockState());
            world.level.setBlockAndUpdate(computer, ComputerCraft.COMPUTER_NORMAL.get().defaultBlockState());
            world.hold(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), 1);
            // The click lands on the modem's top face, so the connector is placed at a.
            world.click(modem);
            world.hold(CCRJ45.NET_CABLE_HUB_ITEM.get(), 1);
            world.click(computer);
            IPeripheral printer = new IPeripheral() {
                @Override public String getType() { return "printer"; }
                @Override public boolean equals(IPeripheral other) { return other == this; }
            };
            world.<WiredModemFullBlockEntity>be(modem).setPeripheral("printer_0", printer);
            link(world, a, hub);
            ComputerBlockEntity pc = world.be(computer);
            // The hub is on the computer's top, so UP is the side whose peripheral is queried.
            assertTrue(pc.attach(Direction.UP));
            // The printer is visible only through modem, connector a, cable and hub, so true here
            // shows the cable joined the two networks.
            assertEquals(true, pc.call(Direction.UP, "isPresentRemote", "printer_0")[0]);

            assertTrue(world.player.gameMode.destroyBlock(a));
            assertEquals(1, world.dropped(cable()));
            assertEquals(1, world.dropped(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get()));
            // The network split is immediate on break, not deferred to a tick.
            assertEquals(false, pc.call(Direction.UP, "isPresentRemote", "printer_0")[0]);

            world.tick(20);
            assertEquals(Set.of(), links(world, hub));
            // After 20 ticks the hub has also forgotten the link, but the cable count stays 1, so
            // the far end does not refund it a second time.
            assertEquals(1, world.dropped(cable()));
        }
    }

    @Test
    void aConnectorWithTwoLinksDropsTwoCables() {
        try (TestWorld world = new TestWorld()) {
            BlockPos d = connector(world, 0, 10), e = connector(world, 4, 10), f = connector(world, 0, 14);
            link(world, d, e);
            link(world, d, f);
            world.player.gameMode.destroyBlock(d);
            world.tick(20);
            // d had two links, so breaking it refunds one cable for each.
            assertEquals(2, world.dropped(cable()));
            assertEquals(Set.of(), links(world, e));
            assertEquals(Set.of(), links(world, f));
        }
    }

    @Test
    void tooLongLinksDropOnEveryTwentiethTickWithOneCableEach() {
        int limit = Config.CONNECTOR_MAX_CABLE_LENGTH.get();
        try (TestWorld world = new TestWorld()) {
            // p1 and p2 are 10 blocks apart and q1 and q2 are 6 apart; both link under the default
            // limit before it is lowered.
            BlockPos p1 = connector(world, 0, 20), p2 = connector(world, 10, 20), q1 = connector(world, 0, 24), q2 = connector(world, 6, 24);
            link(world, p1, p2);
            link(world, q1, q2);
            Config.CONNECTOR_MAX_CABLE_LENGTH.set(8);
            // the tick counter is shared by the whole JVM: find its phase from the first drop
            for (int i = 0; i < 20 && !links(world, p1).isEmpty(); i++) world.tick(1);
            assertEquals(Set.of(), links(world, p1));
            assertEquals(Set.of(), links(world, p2));
            // With a limit of 8 the 6-block q link survives, and only one cable (p's) has dropped.
            assertEquals(Set.of(q2), links(world, q1));
            assertEquals(1, world.dropped(cable()));

            Config.CONNECTOR_MAX_CABLE_LENGTH.set(5);
            // With a limit of 5, 19 ticks after the previous drop the q link still stands. The
            // 20th tick drops it, showing the checks are 20 ticks apart.
            world.tick(19);
            assertEquals(Set.of(q1), links(world, q2));
            assertEquals(1, world.dropped(cable()));
            world.tick(1);
            assertEquals(Set.of(), links(world, q1));
            assertEquals(Set.of(), links(world, q2));
            assertEquals(2, world.dropped(cable()));
        } finally {
            Config.CONNECTOR_MAX_CABLE_LENGTH.set(limit);
        }
    }

    @Test
    void aRelinkedPairIsRefundedAgain() {
        int limit = Config.CONNECTOR_MAX_CABLE_LENGTH.get();
        try (TestWorld world = new TestWorld()) {
            BlockPos r1 = connector(world, 0, 30), r2 = connector(world, 10, 30);
            // Each round relinks the pair at the normal limit and lets it drop at 8. The
            // cumulative count rising to 2 shows the earlier refund does not block a refund for
            // the new link.
            for (int round = 1; round <= 2; round++) {
                Config.CONNECTOR_MAX_CABLE_LENGTH.set(limit);
                link(world, r1, r2);
                Config.CONNECTOR_MAX_CABLE_LENGTH.set(8);
                world.tick(20);
                assertEquals(Set.of(), links(world, r1));
                assertEquals(round, world.dropped(cable()));
            }
        } finally {
            Config.CONNECTOR_MAX_CABLE_LENGTH.set(limit);
        }
    }
}
