/*
 * Each frame, render walks every registered connector in the client level and projects its port to
 * world space once. For each of that connector's links, computeToGlobal uses findConnectorByPos to
 * locate the far end, and the pair is then filtered by sublevel, by the per-frame drawn set and by
 * distance. renderWire works in coordinates relative to the near end: curvePoint gives the sagging
 * path, tangentAt and computeRing place a ring of vertices around it, and emitTubeVertex writes
 * the faces joining consecutive rings.
 */
package net.soltano.cc_rj45.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.soltano.cc_rj45.aero.SableHelper;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import net.soltano.cc_rj45.util.CableLink;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders cables between connectors on different Sable sublevels
 * (or between a sublevel connector and a world-space connector).
 *
 * <p>Both endpoints are projected out to world space using Sable's sublevel
 * poses, so the wire can be drawn in world-space coords.
 *
 * <p>Deduplication: each pair appears in {@code be.getLinks()} on both sides.
 * When both ends are on sublevels, the wire is only drawn from the side with the
 * smaller sublevel UUID; drawn endpoint pairs are also tracked per frame.
 * Same-sublevel pairs are skipped, as are links whose remote connector isn't
 * currently present on the client.
 */
public class SublevelCableRenderer {

    /**
     * Number of lengthwise sections of the tube; each section joins a ring at t0 to a ring at t1.
     */
    private static final int SEGMENTS = 8;
    /**
     * Vertices per ring, so ring points sit 360/6 = 60 degrees apart.
     */
    private static final int RADIAL = 6;
    /**
     * Sag scale: midpoint sag is HANG * length / 16, so a 16-block cable droops 1 block and a
     * 32-block one droops 2.
     */
    private static final float HANG = 1.0f;
    /**
     * Squared-length threshold below which tangentAt treats a direction as zero.
     */
    private static final double EPS = 1e-6;

    public static void render(PoseStack poseStack, MultiBufferSource bufferSource, Camera camera, float partialTick) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        Vec3 cameraPos = camera.getPosition();
        Set<CablePair> drawn = new HashSet<>();

        for (NetCableConnectorBlockEntity be : NetCableConnectorBlockEntity.ALL_CONNECTORS) {
            if (be.getLevel() == null) continue;
            // Only connectors belonging to the current client level are drawn.
            if (be.getLevel().dimension() != level.dimension() || be.getLevel() != level) continue;

            BlockPos fromPos = be.getBlockPos();
            Vec3 fromOrigin = NetCableConnectorRenderer.cableOrigin(be);

            // The sublevel is first resolved from the block entity itself, then from its level and
            // position as a fallback.
            UUID fromSubUUID = SableHelper.getContainingUUID(be);
            if (fromSubUUID == null) {
                fromSubUUID = SableHelper.getContainingUUID(be.getLevel(), fromPos);
            }
            // Inside a sublevel whose UUID couldn't be resolved. Skip.
            if (fromSubUUID == null && SableHelper.isInSubLevel(be.getLevel(), fromPos)) continue;

            // Project this side's port to world space using its own sublevel's pose.
            Vec3 fromLocalPort = Vec3.atLowerCornerOf(fromPos).add(fromOrigin);
            // Computed once per connector and reused for every one of its links.
            Vec3 fromGlobal = SableHelper.projectOutFromBE(be, fromLocalPort, partialTick);

            for (CableLink link : be.getLinks()) {
                UUID toSubUUID = link.subLevel();

                // Same-sublevel pair: not drawn here.
                if (toSubUUID == fromSubUUID) continue;
                // The line above only catches identical references, which includes two world-space
                // ends (both null); this catches distinct but equal UUIDs.
                if (toSubUUID != null && toSubUUID.equals(fromSubUUID)) continue;

                // Deduplicate: when both ends are on sublevels, only draw from the smaller UUID.
                if (fromSubUUID != null && toSubUUID != null && fromSubUUID.compareTo(toSubUUID) > 0) continue;

                Vec3 toGlobal = computeToGlobal(link, toSubUUID, partialTick, level);
                if (toGlobal == null) continue; // remote not loaded

                CablePair pair = new CablePair(fromGlobal, toGlobal);
                // CablePair orders its ends, so A-to-B and B-to-A compare equal and add returns
                // false the second time in this frame.
                if (!drawn.add(pair)) continue;

                double dx = toGlobal.x - fromGlobal.x;
                double dy = toGlobal.y - fromGlobal.y;
                double dz = toGlobal.z - fromGlobal.z;
                double distSqr = dx * dx + dy * dy + dz * dz;
                // Compared squared to avoid a square root: cables longer than 256 blocks (65536
                // squared) are skipped.
                if (distSqr > 256.0 * 256.0) continue;

                // When the source is a BufferSource, any pending leash-type vertices are ended
                // before the buffer is fetched.
                if (bufferSource instanceof MultiBufferSource.BufferSource bs) {
                    bs.endBatch(RenderType.leash());
                }
                VertexConsumer consumer = bufferSource.getBuffer(RenderType.leash());
                poseStack.pushPose();
                // The translation carries both the camera offset and the near end, so renderWire
                // can treat the near end as its origin.
                poseStack.translate(fromGlobal.x - cameraPos.x, fromGlobal.y - cameraPos.y, fromGlobal.z - cameraPos.z);

                // Light is sampled only at the two ends; renderWire interpolates between them
                // along the cable.
                int b1 = level.getBrightness(LightLayer.BLOCK, BlockPos.containing(fromGlobal));
                int b2 = level.getBrightness(LightLayer.BLOCK, BlockPos.containing(toGlobal));
                int s1 = level.getBrightness(LightLayer.SKY, BlockPos.containing(fromGlobal));
                int s2 = level.getBrightness(LightLayer.SKY, BlockPos.containing(toGlobal));

                float cableWidth = be.getCableWidth();
                int cr = be.getCableColorR();
                int cg = be.getCableColorG();
                int cb = be.getCableColorB();
                // The float offsets are the far end relative to the near end.
                renderWire(consumer, poseStack.last().pose(),
                    (float) dx, (float) dy, (float) dz,
                    b1, b2, s1, s2, cableWidth, cr, cg, cb);
                poseStack.popPose();
            }
        }
    }

    @Nullable
    private static NetCableConnectorBlockEntity findConnectorByPos(BlockPos pos, UUID subUUID, Level level) {
        for (NetCableConnectorBlockEntity candidate : NetCableConnectorBlockEntity.ALL_CONNECTORS) {
            // Only this client level's connectors: the set also holds the server's and other levels'.
            if (!candidate.getBlockPos().equals(pos) || candidate.getLevel() != level) continue;
            // Only the block-entity lookup is used here, without the position-based fallback that
            // render applies.
            UUID candidateUUID = SableHelper.getContainingUUID(candidate);
            if (candidateUUID == null) {
                if (subUUID == null) return candidate;
            } else {
                if (subUUID != null && subUUID.equals(candidateUUID)) return candidate;
            }
        }
        return null;
    }

    /**
     * Resolve the remote end of a link as a world-space point.
     * Returns null if the remote connector isn't present on the client.
     */
    @Nullable
    private static Vec3 computeToGlobal(CableLink link, UUID toSubUUID, float partialTick, Level rootLevel) {
        NetCableConnectorBlockEntity targetBe = findConnectorByPos(link.pos(), toSubUUID, rootLevel);
        if (targetBe == null) return null;

        Vec3 targetOrigin = NetCableConnectorRenderer.cableOrigin(targetBe);
        // link.pos() is in the target's own coordinate space, so the port is built there before
        // projecting.
        Vec3 targetLocalPort = Vec3.atLowerCornerOf(link.pos()).add(targetOrigin);

        if (toSubUUID != null) {
            // Sublevel target: project using that sublevel's pose, looked up by UUID.
            return SableHelper.projectOutAt(rootLevel, toSubUUID, targetLocalPort, partialTick);
        }
        // Reached only for a target outside any sublevel, which is projected through its own block
        // entity.
        return SableHelper.projectOutFromBE(targetBe, targetLocalPort, partialTick);
    }

    /**
     * Canonicalized unordered pair of world-space endpoints, used for deduplication.
     */
    private record CablePair(Vec3 a, Vec3 b) {
        /**
         * Swaps the ends into lexicographic x, y, z order; for example (5,0,0) and (1,9,9) are
         * stored as a=(1,9,9), b=(5,0,0).
         */
        CablePair {
            if (comparePos(a, b) > 0) {
                Vec3 tmp = a; a = b; b = tmp;
            }
        }
        /**
         * Compares x first, then y, then z, using Double.compare.
         */
        private static int comparePos(Vec3 a, Vec3 b) {
            int c = Double.compare(a.x, b.x); if (c != 0) return c;
            c = Double.compare(a.y, b.y); if (c != 0) return c;
            return Double.compare(a.z, b.z);
        }
    }

    // ── Sagging tube rendering ─

    private static void renderWire(VertexConsumer consumer, Matrix4f matrix,
                                    float x, float y, float z,
                                    int b1, int b2, int s1, int s2,
                                    float cableWidth, int cr, int cg, int cb) {
        int light;
        // Each ring holds RADIAL points packed as x, y, z triples.
        float[] ringA = new float[RADIAL * 3];
        float[] ringB = new float[RADIAL * 3];

        // Both rings are recomputed per section, so each interior ring is computed twice.
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS;
            float t1 = (i + 1) / (float) SEGMENTS;

            computeRing(x, y, z, t0, ringA, cableWidth);
            computeRing(x, y, z, t1, ringB, cableWidth);

            // The light for each section is taken at its middle. For section 0 of 8, midT is
            // 0.0625, so block light between 15 and 0 gives (int) 14.0625 = 14.
            float midT = (i + 0.5f) / SEGMENTS;
            int blockLight = (int) Mth.lerp(midT, b1, b2);
            int skyLight = (int) Mth.lerp(midT, s1, s2);
            light = LightTexture.pack(blockLight, skyLight);

            // Six vertices are written per side face, pairing ring A and ring B at angles j and
            // j1; j1 wraps to 0 so the last face closes the tube.
            for (int j = 0; j < RADIAL; j++) {
                int j1 = (j + 1) % RADIAL;
                emitTubeVertex(consumer, matrix, light, ringA, j, cr, cg, cb);
                emitTubeVertex(consumer, matrix, light, ringB, j, cr, cg, cb);
                emitTubeVertex(consumer, matrix, light, ringA, j1, cr, cg, cb);
                emitTubeVertex(consumer, matrix, light, ringB, j, cr, cg, cb);
                emitTubeVertex(consumer, matrix, light, ringA, j1, cr, cg, cb);
                emitTubeVertex(consumer, matrix, light, ringB, j1, cr, cg, cb);
            }
        }
    }

    private static void emitTubeVertex(VertexConsumer consumer, Matrix4f matrix,
                                        int light, float[] ring, int index,
                                        int cr, int cg, int cb) {
        // Offset of the x component for this ring point.
        int i = index * 3;
        consumer.addVertex(matrix, ring[i], ring[i + 1], ring[i + 2])
            .setColor(cr, cg, cb, 255)
            .setLight(light);
    }

    private static void computeRing(float x, float y, float z, float t, float[] out, float cableWidth) {
        Vec3 point = curvePoint(x, y, z, t);
        // A step of 0.125 equals one section (1/SEGMENTS), so the tangent is a forward difference
        // across the section.
        Vec3 tangent = tangentAt(x, y, z, t, 0.125f);
        // A near-vertical tangent (|y| >= 0.99) would give an almost-zero cross product with the
        // up axis, so the x axis is used instead.
        Vec3 ref = Math.abs(tangent.y) < 0.99f ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 normal = tangent.cross(ref).normalize();
        Vec3 binormal = tangent.cross(normal).normalize();
        // Points are placed on a circle of radius half the width in the plane spanned by normal
        // and binormal.
        float radius = cableWidth * 0.5f;

        for (int j = 0; j < RADIAL; j++) {
            double angle = 2.0 * Math.PI * j / RADIAL;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            out[j * 3] = (float) (point.x + radius * (cos * normal.x + sin * binormal.x));
            out[j * 3 + 1] = (float) (point.y + radius * (cos * normal.y + sin * binormal.y));
            out[j * 3 + 2] = (float) (point.z + radius * (cos * normal.z + sin * binormal.z));
        }
    }

    private static Vec3 curvePoint(float x, float y, float z, float t) {
        float fx = x * t;
        // x and z run linearly. For y, the flat part of the parabola is at the lower end: when the
        // far end is higher it starts flat (y*t^2), otherwise it ends flat. For example, y=4 and
        // t=0.5 gives 1 before sag. The sag term is zero at both ends.
        float fy = (y > 0 ? y * t * t : y - y * (1 - t) * (1 - t)) + hang(t, distanceFromZero(x, y, z));
        float fz = z * t;
        return new Vec3(fx, fy, fz);
    }

    private static Vec3 tangentAt(float x, float y, float z, float t, float dt) {
        // At t=1, t2 equals t, the difference is zero, and the first fallback below orients the
        // last ring along the straight chord.
        float t2 = Math.min(1.0f, t + dt);
        Vec3 p1 = curvePoint(x, y, z, t);
        Vec3 p2 = curvePoint(x, y, z, t2);
        Vec3 tangent = p2.subtract(p1);
        if (tangent.lengthSqr() < EPS) {
            tangent = new Vec3(x, y, z);
        }
        // Reached only when both ends coincide; the x axis keeps normalize from getting a zero
        // vector.
        if (tangent.lengthSqr() < EPS) {
            tangent = new Vec3(1, 0, 0);
        }
        return tangent.normalize();
    }

    private static float hang(float f, float dis) {
        // sin(-f*pi) is negative inside (0,1), so the sag points downward, is zero at both ends
        // and is deepest at f=0.5.
        return (float) Math.sin(-f * Math.PI) * (HANG * dis / 16.0f);
    }

    private static float distanceFromZero(float x, float y, float z) {
        // Because the near end is the origin, this is the straight-line length of the cable.
        return (float) Math.sqrt(x * x + y * y + z * z);
    }
}
