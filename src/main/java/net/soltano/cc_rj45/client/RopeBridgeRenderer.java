/*
 * Draws every rope-bridge link known on the client as a partly transparent grey sagging tube.
 * render reads all links from ClientBridgeState and draws each unordered pair of positions once.
 * It skips pairs more than 256 blocks apart and translates, relative to the camera, to the centre
 * of the start block. The curve, frame, sag and light blending follow the same formulas as the
 * connector cable. Here, though, every width and colour is fixed, and each segment emits
 * alternating start-ring and end-ring vertices.
 */
package net.soltano.cc_rj45.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.soltano.cc_rj45.aero.ClientBridgeState;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders rope bridges as thick leash-like curves in the world.
 */
public class RopeBridgeRenderer {

    /**
     * Each bridge uses 8 segments along its length and 6 vertices around each ring.
     */
    private static final int SEGMENTS = 8;
    private static final int RADIAL = 6;

    private static final float WIDTH = 0.08f;
    private static final float HANG = 1.0f;

    private static final double EPS = 1e-6;

    private static final int CABLE_COLOR_R = 120;
    private static final int CABLE_COLOR_G = 120;
    private static final int CABLE_COLOR_B = 120;
    /**
     * Every vertex carries alpha 160 out of 255 alongside the fixed grey.
     */
    private static final int CABLE_ALPHA = 160;

    public static void render(PoseStack poseStack, MultiBufferSource bufferSource, Camera camera, float partialTick) {
        Map<BlockPos, Set<BlockPos>> links = ClientBridgeState.getAllLinks();
        // With no links, no buffer is requested.
        if (links.isEmpty()) return;

        Vec3 cameraPos = camera.getPosition();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.leash());

        // A link stored under both of its ends would otherwise be drawn twice. BlockPosPair makes
        // (a, b) and (b, a) equal, so add returns false for the second one.
        Set<BlockPosPair> drawn = new HashSet<>();

        for (Map.Entry<BlockPos, Set<BlockPos>> entry : links.entrySet()) {
            BlockPos from = entry.getKey();
            for (BlockPos to : entry.getValue()) {
                BlockPosPair pair = new BlockPosPair(from, to);
                if (!drawn.add(pair)) continue;

                double dx = to.getX() - from.getX();
                double dy = to.getY() - from.getY();
                double dz = to.getZ() - from.getZ();
                double distSqr = dx * dx + dy * dy + dz * dz;
                // Comparing squared lengths avoids a square root. An offset of (200, 0, 200) gives
                // 80000 > 65536 and is skipped.
                if (distSqr > 256.0 * 256.0) continue;

                // The curve starts at the centre of the start block. Because its end offset is the
                // whole-block difference, it also ends at the centre of the target block.
                double cx = from.getX() + 0.5 - cameraPos.x;
                double cy = from.getY() + 0.5 - cameraPos.y;
                double cz = from.getZ() + 0.5 - cameraPos.z;

                poseStack.pushPose();
                poseStack.translate(cx, cy, cz);

                // Light is read at both end blocks and blended along the rope in renderWire.
                int b1 = Minecraft.getInstance().level.getBrightness(LightLayer.BLOCK, from);
                int b2 = Minecraft.getInstance().level.getBrightness(LightLayer.BLOCK, to);
                int s1 = Minecraft.getInstance().level.getBrightness(LightLayer.SKY, from);
                int s2 = Minecraft.getInstance().level.getBrightness(LightLayer.SKY, to);

                float fx = to.getX() - from.getX();
                float fy = to.getY() - from.getY();
                float fz = to.getZ() - from.getZ();

                renderWire(consumer, poseStack.last().pose(), fx, fy, fz, b1, b2, s1, s2);

                poseStack.popPose();
            }
        }
    }

    private static void renderWire(VertexConsumer consumer, Matrix4f matrix,
                                  float x, float y, float z,
                                  int b1, int b2, int s1, int s2) {
        float[] ringA = new float[RADIAL * 3];
        float[] ringB = new float[RADIAL * 3];

        // The start ring is computed once before the loop. After the swap at the bottom, each
        // segment reuses the previous end ring, so every ring is computed only once.
        computeRing(x, y, z, 0.0f, ringA);

        for (int i = 0; i < SEGMENTS; i++) {
            float t = (i + 1) / (float) SEGMENTS;
            computeRing(x, y, z, t, ringB);

            float midT = (i + 0.5f) / SEGMENTS;
            int blockLight = (int) Mth.lerp(midT, b1, b2);
            int skyLight = (int) Mth.lerp(midT, s1, s2);
            int light = LightTexture.pack(blockLight, skyLight);

            // Both branches emit the same order: start and end vertices alternating from index 0
            // to 5, then index 0 of both rings again to close the band.
            if (i == 0) {
                for (int j = 0; j < RADIAL; j++) {
                    emitTubeVertex(consumer, matrix, light, ringA, j);
                    emitTubeVertex(consumer, matrix, light, ringB, j);
                }
            } else {
                emitTubeVertex(consumer, matrix, light, ringA, 0);
                emitTubeVertex(consumer, matrix, light, ringB, 0);
                for (int j = 1; j < RADIAL; j++) {
                    emitTubeVertex(consumer, matrix, light, ringA, j);
                    emitTubeVertex(consumer, matrix, light, ringB, j);
                }
            }
            emitTubeVertex(consumer, matrix, light, ringA, 0);
            emitTubeVertex(consumer, matrix, light, ringB, 0);

            // The swap makes this segment's end ring the next segment's start. The old start array
            // is then overwritten by the next computeRing.
            float[] temp = ringA;
            ringA = ringB;
            ringB = temp;
        }
    }

    private static void emitTubeVertex(VertexConsumer consumer, Matrix4f matrix, int light,
                                      float[] ring, int index) {
        int i = index * 3;
        consumer.addVertex(matrix, ring[i], ring[i + 1], ring[i + 2])
                .setColor(CABLE_COLOR_R, CABLE_COLOR_G, CABLE_COLOR_B, CABLE_ALPHA)
                .setLight(light);
    }

    private static void computeRing(float x, float y, float z, float t, float[] out) {
        Vec3 point = curvePoint(x, y, z, t);
        Vec3 tangent = tangentAt(x, y, z, t, 0.125f);

        Vec3 ref = Math.abs(tangent.y) < 0.99f ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 normal = tangent.cross(ref).normalize();
        Vec3 binormal = tangent.cross(normal).normalize();

        // With WIDTH 0.08, the ring radius is 0.04.
        float radius = WIDTH * 0.5f;

        for (int j = 0; j < RADIAL; j++) {
            double angle = 2.0 * Math.PI * j / RADIAL;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            out[j * 3]     = (float) (point.x + radius * (cos * normal.x + sin * binormal.x));
            out[j * 3 + 1] = (float) (point.y + radius * (cos * normal.y + sin * binormal.y));
            out[j * 3 + 2] = (float) (point.z + radius * (cos * normal.z + sin * binormal.z));
        }
    }

    private static Vec3 curvePoint(float x, float y, float z, float t) {
        float fx = x * t;
        float fy;
        // The flat part of the curve is at the lower end; y 4 at t 0.5 gives 1, and y -4 gives
        // -3.
        if (y > 0) {
            fy = y * t * t;
        } else {
            float a = 1.0f - t;
            fy = y - y * a * a;
        }
        // The sag is zero at both ends and deepest at t 0.5, at a sixteenth of the span length.
        float hang = hang(t, distanceFromZero(x, y, z));
        fy += hang;
        float fz = z * t;
        return new Vec3(fx, fy, fz);
    }

    private static Vec3 tangentAt(float x, float y, float z, float t, float dt) {
        // At t 1 the two samples coincide, so the straight-line direction is used. If the offset
        // is also zero, the x axis is used.
        float t2 = Math.min(1.0f, t + dt);
        Vec3 p1 = curvePoint(x, y, z, t);
        Vec3 p2 = curvePoint(x, y, z, t2);
        Vec3 tan = p2.subtract(p1);
        if (tan.lengthSqr() < EPS) tan = new Vec3(x, y, z);
        if (tan.lengthSqr() < EPS) tan = new Vec3(1, 0, 0);
        return tan.normalize();
    }

    private static float hang(float f, float dis) {
        return (float) Math.sin(-f * Math.PI) * (HANG * dis / 16.0f);
    }

    private static float distanceFromZero(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * The position with the smaller hash code goes first, so a pair and its reverse build equal
     * records for the drawn set.
     */
    private record BlockPosPair(BlockPos a, BlockPos b) {
        BlockPosPair {
            if (a.hashCode() > b.hashCode()) {
                BlockPos tmp = a;
                a = b;
                b = tmp;
            }
        }
    }
}
