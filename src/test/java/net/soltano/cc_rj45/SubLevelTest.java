/*
 * Checks cable links between connectors when one or both sit on sub-levels, which live at plot
 * positions in the level but are shown elsewhere. A link to a sub-level records the sub-level's id
 * with the plot position, and distances use the shown positions. A link stretched too far breaks
 * within twenty ticks and drops its cable. Assembling an already linked connector rewrites both
 * ends instead of breaking them.
 */
package net.soltano.cc_rj45;

import static org.junit.jupiter.api.Assertions.*;

import dan200.computercraft.api.network.wired.*;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.shared.ComputerCraft;
import dan200.computercraft.shared.WiredModemFullBlockEntity;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.SubLevelAssembler;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import net.soltano.cc_rj45.util.CableLink;
import org.junit.jupiter.api.Test;

class SubLevelTest {
    private static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");

    /** Records the peripheral names its network offers. */
    /** A connector on a wired modem that offers a printer. */
    static NetCableConnectorBlockEntity connectorOnPrinter(TestWorld world, BlockPos pos) {
        world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), pos);
        world.level.setBlockAndUpdate(pos.below(), ComputerCraft.WIRED_MODEM_FULL.get().defaultBlockState());
        ((WiredModemFullBlockEntity) world.be(pos.below())).setPeripheral("printer_0", new IPeripheral() {
            public String getType() { return "printer"; }
            public boolean equals(IPeripheral other) { return other == this; }
        });
        return world.be(pos);
    }

    static void link(TestWorld world, BlockPos a, BlockPos b) {
        // Each call hands the player one fresh cable before clicking the two ends.
        world.hold(CCRJ45.NET_CONNECTOR_CABLE.get(), 1);
        world.click(a);
        world.click(b);
    }

    static int cables(TestWorld world) { return world.player.getInventory().countItem(CCRJ45.NET_CONNECTOR_CABLE.get()); }

    @Test
    void linksToASubLevelUseItsIdAndItsProjectedPosition() {
        try (TestWorld world = new TestWorld()) {
            NetCableConnectorBlockEntity w = connectorOnPrinter(world, new BlockPos(0, 64, 0));
            BlockPos c = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(3, 64, 0));
            SubLevel sub = SubLevelAssembler.assemble(world.level, List.of(c));
            // toPlot gives where the assembled connector now sits in the level, and its block
            // entity is read from there.
            BlockPos plot = sub.toPlot(c);
            NetCableConnectorBlockEntity onSub = world.be(plot);
            TestWorld.Probe probe = new TestWorld.Probe(onSub.getNode());
            // Each end stores the other: the world connector keeps the sub-level id with the plot
            // position, and the sub-level connector keeps a null id with the world position.
            CableLink toSub = new CableLink(OVERWORLD, sub.getUniqueId(), plot);
            CableLink toWorld = new CableLink(OVERWORLD, null, w.getBlockPos());

            // millions of blocks apart in the level, three apart where the sub-level shows
            link(world, w.getBlockPos(), plot);
            assertEquals("Link created", world.lastMessage());
            assertEquals(Set.of(toSub), w.getLinks());
            assertEquals(Set.of(toWorld), onSub.getLinks());
            assertEquals(Set.of("printer_0"), probe.seen);
            // The single cable held is used up by the link.
            assertEquals(0, cables(world));

            // Moving the sub-level to x 100 stretches the link out of range. After twenty ticks
            // both ends drop it, the probe loses the printer and the cable falls as a dropped
            // item.
            sub.setPose(new Vec3(100, 64, 0));
            world.tick(20);
            assertEquals(Set.of(), w.getLinks());
            assertEquals(Set.of(), onSub.getLinks());
            assertEquals(Set.of(), probe.seen);
            assertEquals(1, world.dropped(CCRJ45.NET_CONNECTOR_CABLE.get()));

            // picked on the sub-level first this time
            link(world, plot, w.getBlockPos());
            // the distance between the projected positions, not the plot positions
            assertEquals("Too far: 100 blocks (max 15 for the first, 15 for the second)", world.lastMessage());
            assertEquals(Set.of(), w.getLinks());
            // The refused link keeps the cable the player holds.
            assertEquals(1, cables(world));

            // At x -4 the shown positions are in range again, so the same clicks create the link
            // with the same stored values.
            sub.setPose(new Vec3(-4, 64, 0));
            link(world, plot, w.getBlockPos());
            assertEquals("Link created", world.lastMessage());
            assertEquals(Set.of(toSub), w.getLinks());
            assertEquals(Set.of(toWorld), onSub.getLinks());
        }
    }

    @Test
    void assemblingALinkedConnectorKeepsBothEndsLinked() {
        try (TestWorld world = new TestWorld()) {
            NetCableConnectorBlockEntity w = connectorOnPrinter(world, new BlockPos(0, 64, 40));
            BlockPos c = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(3, 64, 40));
            link(world, w.getBlockPos(), c);
            assertEquals("Link created", world.lastMessage());

            SubLevel sub = SubLevelAssembler.assemble(world.level, List.of(c));
            BlockPos plot = sub.toPlot(c);
            NetCableConnectorBlockEntity onSub = world.be(plot);
            // Assembly moves the connector, leaving no block entity at c.
            assertNull(world.level.getBlockEntity(c));
            assertEquals(Set.of(new CableLink(OVERWORLD, sub.getUniqueId(), plot)), w.getLinks());
            assertEquals(Set.of(new CableLink(OVERWORLD, null, w.getBlockPos())), onSub.getLinks());
            assertEquals(Set.of("printer_0"), new TestWorld.Probe(onSub.getNode()).seen);
            world.tick(20);
            // The link survives ticking because the shown distance is unchanged, and no cable
            // drops.
            assertEquals(1, w.getLinks().size());
            assertEquals(1, onSub.getLinks().size());
            assertEquals(0, world.dropped(CCRJ45.NET_CONNECTOR_CABLE.get()));
        }
    }

    @Test
    void assemblingAConnectorLinkedToASubLevelLinksTheTwoSubLevels() {
        try (TestWorld world = new TestWorld()) {
            BlockPos w = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(0, 64, 60));
            BlockPos c = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(3, 64, 60));
            SubLevel first = SubLevelAssembler.assemble(world.level, List.of(c));
            link(world, first.toPlot(c), w);
            // Once the world end is assembled too, each end points at the other's sub-level id and
            // plot position.
            SubLevel second = SubLevelAssembler.assemble(world.level, List.of(w));
            NetCableConnectorBlockEntity onFirst = world.be(first.toPlot(c)), onSecond = world.be(second.toPlot(w));
            world.tick(20);
            assertEquals(Set.of(new CableLink(OVERWORLD, first.getUniqueId(), first.toPlot(c))), onSecond.getLinks());
            assertEquals(Set.of(new CableLink(OVERWORLD, second.getUniqueId(), second.toPlot(w))), onFirst.getLinks());
            assertEquals(0, world.dropped(CCRJ45.NET_CONNECTOR_CABLE.get()));
        }
    }
}
