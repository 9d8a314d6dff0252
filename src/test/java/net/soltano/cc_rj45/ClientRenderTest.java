/*
 * JUnit checks of client drawing. Each frame renders the level into a recorder that stores every
 * vertex with its colour and fails on any render type other than leash. Tests count vertices per
 * colour, and locate where a tube starts by averaging the six corners of its first ring, with all
 * positions relative to a fixed camera. They cover connector cables drawn from both ends in each
 * end's colour, rope bridges drawn once with over-long spans skipped, the drive tint, and a
 * sub-level cable drawn once between projected ports.
 */
package net.soltano.cc_rj45;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.SubLevelAssembler;
import net.soltano.cc_rj45.aero.ClientBridgeState;
import net.soltano.cc_rj45.item.DiskColor;
import org.junit.jupiter.api.Test;

class ClientRenderTest {
    /**
     * Vertices arrive relative to the camera, so a fixed camera lets port() compute expected
     * positions by subtraction.
     */
    private static final Vec3 CAMERA = new Vec3(2.5, 66, -3);

    /** Records each vertex as x, y, z, r, g, b, a. */
    static class Frame implements MultiBufferSource, VertexConsumer {
        final List<float[]> verts = new ArrayList<>();

        @Override public VertexConsumer getBuffer(RenderType type) {
            assertSame(RenderType.leash(), type);
            return this;
        }
        @Override public VertexConsumer addVertex(float x, float y, float z) {
            // Colour stays zero until setColor fills it, which relies on setColor following
            // addVertex for the same vertex.
            verts.add(new float[] {x, y, z, 0, 0, 0, 0});
            return this;
        }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            float[] v = verts.get(verts.size() - 1);
            v[3] = r; v[4] = g; v[5] = b; v[6] = a;
            return this;
        }
        @Override public VertexConsumer setLight(int light) { return this; }

        /** Vertex count per colour "r,g,b,a". */
        Map<String, Integer> colours() {
            Map<String, Integer> out = new TreeMap<>();
            // Vertices are counted under a key such as "100,100,100,255"; the comparison with
            // Map.of checks entries only.
            for (float[] v : verts) out.merge((int) v[3] + "," + (int) v[4] + "," + (int) v[5] + "," + (int) v[6], 1, Integer::sum);
            return out;
        }

        /** Centre of the first ring of the tube starting at vertex {@code start} (corner j of ring A is vertex 6j). */
        Vec3 firstRingCentre(int start) {
            Vec3 sum = Vec3.ZERO;
            for (int j = 0; j < 6; j++) {
                // Corners of the first ring lie 6 vertices apart, so corner j is at start + 6j.
                float[] v = verts.get(start + 6 * j);
                sum = sum.add(v[0], v[1], v[2]);
            }
            return sum.scale(1 / 6.0);
        }
    }

    static Frame frame() {
        Frame frame = new Frame();
        Minecraft.getInstance().gameRenderer.getMainCamera().setPosition(CAMERA);
        Minecraft.getInstance().gameRenderer.renderLevel(frame, 0f);
        return frame;
    }

    static void link(TestWorld world, BlockPos a, BlockPos b) {
        world.hold(CCRJ45.NET_CONNECTOR_CABLE.get(), 4);
        world.click(a);
        world.click(b);
        assertEquals("Link created", world.lastMessage());
    }

    static Vec3 port(BlockPos pos, double offset) {
        // A port is the block centre in x and z, raised by offset above the lower corner.
        return Vec3.atLowerCornerOf(pos).add(0.5, offset, 0.5).subtract(CAMERA);
    }

    static boolean startsAt(Frame frame, Vec3 port) {
        // Each tube is taken to be 288 vertices, so only offsets 0, 288, 576, and so on are tried
        // as tube starts.
        for (int start = 0; start < frame.verts.size(); start += 288) {
            if (frame.firstRingCentre(start).distanceTo(port) < 1e-3) return true;
        }
        return false;
    }

    @Test
    void linkedConnectorsDrawTheirCableFromBothEndsUntilUnlinked() {
        try (TestWorld world = new TestWorld()) {
            BlockPos a = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(0, 64, 0));
            BlockPos b = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(5, 65, 2));
            assertEquals(Map.of(), frame().colours());
            link(world, a, b);

            Frame frame = frame();
            // 576 vertices is two tubes of 288, one drawn from each end of the single link.
            assertEquals(Map.of("100,100,100,255", 576), frame.colours());
            assertTrue(startsAt(frame, port(a, 0.38125)), "a tube starts at a's port");
            assertTrue(startsAt(frame, port(b, 0.38125)), "a tube starts at b's port");

            world.sneakClick(a);
            world.sneakClick(b);
            assertEquals("Link removed", world.lastMessage());
            assertEquals(Map.of(), frame().colours());
        }
    }

    @Test
    void eachEndDrawsInItsOwnCableColour() {
        try (TestWorld world = new TestWorld()) {
            BlockPos hub = world.place(CCRJ45.NET_CABLE_HUB_ITEM.get(), new BlockPos(20, 64, 0));
            BlockPos huge = world.place(CCRJ45.NET_CABLE_CONNECTOR_HUGE_ITEM.get(), new BlockPos(24, 64, 0));
            link(world, hub, huge);

            Frame frame = frame();
            // One tube in each colour shows each end draws in its own cable colour.
            assertEquals(Map.of("100,100,100,255", 288, "40,40,40,255", 288), frame.colours());
            // The hub's port sits higher on the block than the connector's.
            assertTrue(startsAt(frame, port(hub, 0.4046875)), "the hub's tube starts at its port");
            assertTrue(startsAt(frame, port(huge, 0.38125)), "the huge connector's tube starts at its port");
        }
    }

    @Test
    void ropeBridgeIsDrawnOnceInRopeColourAndLongOnesAreSkipped() {
        try (TestWorld world = new TestWorld()) {
            BlockPos a = new BlockPos(40, 64, 0), b = new BlockPos(43, 66, 1);
            BlockPos far = new BlockPos(40, 64, 300);
            try {
                // far is 300 blocks from a, so that span is skipped, and the a-b span, listed
                // under both ends, is drawn once.
                ClientBridgeState.update(Map.of(a, Set.of(b, far), b, Set.of(a), far, Set.of(a)));
                // one strip: 8 segments x (6 sides x 2 corners + the closing pair)
                assertEquals(Map.of("120,120,120,160", 112), frame().colours());
            } finally {
                // The bridge state is shared across tests, so it is emptied even if the assertion
                // fails.
                ClientBridgeState.update(Map.of());
            }
            assertEquals(Map.of(), frame().colours());
        }
    }

    @Test
    void driveIsTintedWithItsColourOnLayerOne() {
        try (TestWorld world = new TestWorld()) {
            ItemStack plain = new ItemStack(CCRJ45.PORTABLE_DRIVE.get());
            ItemStack red = plain.copy();
            red.set(ModDataComponents.DISK_COLOR.get(), new DiskColor(0xCC4C4C));
            var colours = Minecraft.getInstance().getItemColors();
            assertEquals(0xFFCC4C4C, colours.getColor(red, 1));
            // Layer 0 of a coloured drive and layer 1 of an uncoloured one both stay untinted at
            // -1.
            assertEquals(-1, colours.getColor(red, 0));
            assertEquals(-1, colours.getColor(plain, 1));
        }
    }

    @Test
    void aCableToASubLevelIsDrawnOnceBetweenTheProjectedPorts() {
        try (TestWorld world = new TestWorld()) {
            BlockPos a = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(0, 64, 40));
            BlockPos b = world.place(CCRJ45.NET_CABLE_CONNECTOR_ITEM.get(), new BlockPos(4, 64, 40));
            // b is assembled into a sub-level shown at (4, 70, 40), and the link is made to its
            // position in the sub-level's plot.
            SubLevel sub = SubLevelAssembler.assemble(world.level, List.of(b), new Vec3(4, 70, 40));
            link(world, a, sub.toPlot(b));

            // only SublevelCableRenderer draws it, from either end, between a's port and where the sub-level shows b's
            Frame frame = frame();
            assertEquals(Map.of("100,100,100,255", 288), frame.colours());
            Vec3 from = port(a, 0.38125), to = port(new BlockPos(4, 70, 40), 0.38125), start = frame.firstRingCentre(0);
            float[] last = frame.verts.get(frame.verts.size() - 1);
            Vec3 end = new Vec3(last[0], last[1], last[2]);
            // Either end may draw the tube, so both directions are accepted. The end uses the last
            // vertex, a corner of the final ring rather than its centre, hence the looser 0.1
            // tolerance.
            assertTrue(start.distanceTo(from) < 1e-3 && end.distanceTo(to) < 0.1 || start.distanceTo(to) < 1e-3 && end.distanceTo(from) < 0.1);
        }
    }
}
