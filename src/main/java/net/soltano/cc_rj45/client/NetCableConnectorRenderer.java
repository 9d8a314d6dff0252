/*
 * Draws each connector's links as sagging tubes in the block entity's local space. For every link,
 * render finds the far port and skips links whose ends report different containing UUIDs. It then
 * translates to this end's port and calls renderWire with the offset to the far port. renderWire
 * samples light at both ends and cuts the curve into segments. For each segment, computeRing
 * places a ring of vertices around curvePoint, oriented by tangentAt. emitTubeVertex then writes
 * two triangles per pair of neighbouring ring vertices.
 */
package net.soltano.cc_rj45.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Objects;
import java.util.UUID;

import net.soltano.cc_rj45.aero.SableHelper;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import net.soltano.cc_rj45.util.CableLink;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class NetCableConnectorRenderer<T extends NetCableConnectorBlockEntity>
        implements BlockEntityRenderer<T> {

    /**
     * The tube has 8 segments along t and 6 vertices around each ring, so each link emits 8 × 6 ×
     * 2 = 96 triangles.
     */
    private static final int SEGMENTS = 8;
    private static final int RADIAL   = 6;

    private static final float WIDTH = 0.08f; // cable width
    /**
     * At mid-span the wire drops by HANG times a sixteenth of the straight-line length. For a
     * 16-block span that is 1 block.
     */
    private static final float HANG  = 1.0f;  // hang displacement factor

    /**
     * This is the squared-length threshold below which tangentAt treats a difference vector as
     * zero.
     */
    private static final double EPS = 1e-6;

    public NetCableConnectorRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(T blockEntity, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight, int packedOverlay) {

        Level level = blockEntity.getLevel();
        // Without a level, neither the far block entity nor the light values can be looked up.
        if (level == null) return;

        BlockPos fromPos = blockEntity.getBlockPos();
        Vec3 fromOrigin = cableOrigin(blockEntity);
        // This is null when the connector reports no containing UUID. It is compared with the far
        // end's UUID below.
        UUID fromSubUUID = SableHelper.getContainingUUID(blockEntity);

        Vec3 fromWorldPort = Vec3.atLowerCornerOf(fromPos).add(fromOrigin);

        for (CableLink link : blockEntity.getLinks()) {
            BlockPos toPos = link.pos();
            BlockEntity raw = level.getBlockEntity(toPos);

            // A connector found at the far end is drawn only if both ends report the same
            // containing UUID, and two nulls count as equal. If no connector is found there, the
            // link is drawn only when neither this end nor the link record names a sub-level.
            if (raw instanceof NetCableConnectorBlockEntity toEntity) {
                UUID toSubUUID = SableHelper.getContainingUUID(toEntity);

                if (!Objects.equals(toSubUUID, fromSubUUID)) {
                    continue;
                }
            } else {
                if (fromSubUUID != null || link.subLevel() != null) {
                    continue;
                }
            }

            Vec3 toWorldPort;

            if (raw instanceof NetCableConnectorBlockEntity toEntity) {
                Vec3 toOrigin = cableOrigin(toEntity);
                toWorldPort = Vec3.atLowerCornerOf(toPos).add(toOrigin);
            } else {
                // With no connector at the far end, its port is assumed to sit at this end's
                // in-block offset.
                toWorldPort = Vec3.atLowerCornerOf(toPos).add(fromOrigin);
            }

            float dx = (float)(toWorldPort.x - fromWorldPort.x);
            float dy = (float)(toWorldPort.y - fromWorldPort.y);
            float dz = (float)(toWorldPort.z - fromWorldPort.z);

            poseStack.pushPose();
            // Translating to this end's port makes the curve, which starts at (0, 0, 0), begin at
            // the port. The wire then ends at (dx, dy, dz).
            poseStack.translate(fromOrigin.x, fromOrigin.y, fromOrigin.z);

            renderWire(blockEntity, toPos, poseStack, buffer, dx, dy, dz);

            poseStack.popPose();
        }
    }

    /**
     * Places the port inside the unit cube, offset along the facing axis from the face opposite
     * the facing direction. For example, a hub facing NORTH with offset 0.4046875 gets (0.5, 0.5,
     * 0.5953125).
     */
    static Vec3 cableOrigin(NetCableConnectorBlockEntity be) {
        Direction facing = be.getBlockState().getValue(BlockStateProperties.FACING);
        double offset = be.getCablePortOffset();
        return switch (facing) {
            case UP    -> new Vec3(0.5, offset, 0.5);
            case DOWN  -> new Vec3(0.5, 1.0D - offset, 0.5);
            case NORTH -> new Vec3(0.5, 0.5, 1 - offset);
            case SOUTH -> new Vec3(0.5, 0.5, offset);
            case EAST  -> new Vec3(offset, 0.5, 0.5);
            case WEST  -> new Vec3(1 - offset, 0.5, 0.5);
        };
    }

    private void renderWire(NetCableConnectorBlockEntity fromEntity,
                            BlockPos toPos, PoseStack poseStack,
                            MultiBufferSource buffer,
                            float x, float y, float z) {

        // Each vertex written to this buffer gets a position, a colour and packed light.
        VertexConsumer consumer = buffer.getBuffer(RenderType.leash());

        Matrix4f matrix = poseStack.last().pose();

        BlockPos fromPos = fromEntity.getBlockPos();

        // Sample light from both endpoints and interpolate along the cable.
        int b1 = fromEntity.getLevel().getBrightness(LightLayer.BLOCK, fromPos);
        int b2 = fromEntity.getLevel().getBrightness(LightLayer.BLOCK, toPos);

        int s1 = fromEntity.getLevel().getBrightness(LightLayer.SKY, fromPos);
        int s2 = fromEntity.getLevel().getBrightness(LightLayer.SKY, toPos);

        float cableWidth = fromEntity.getCableWidth();
        int cr = fromEntity.getCableColorR();
        int cg = fromEntity.getCableColorG();
        int cb = fromEntity.getCableColorB();

        int packed = 0;

        // These hold RADIAL vertices as flat x, y, z triples: ringA is the segment's start and
        // ringB its end. Both rings are recomputed every segment.
        float[] ringA = new float[RADIAL * 3];
        float[] ringB = new float[RADIAL * 3];

        for (int i = 0; i < SEGMENTS; i++) {

            float t0 = i / (float) SEGMENTS;
            float t1 = (i + 1) / (float) SEGMENTS;

            computeRing(x, y, z, t0, ringA, cableWidth);
            computeRing(x, y, z, t1, ringB, cableWidth);

            // Light is taken at the segment's middle. In segment 0 of 8, midT is 0.0625, so block
            // light 0 at this end and 15 at the far end gives (int) 0.9375 = 0.
            float midT = (i + 0.5f) / SEGMENTS;
            int blockLight = (int) Mth.lerp(midT, b1, b2);
            int skyLight   = (int) Mth.lerp(midT, s1, s2);
            packed = LightTexture.pack(blockLight, skyLight);

            for (int j = 0; j < RADIAL; j++) {

                // Wrapping the last index back to 0 closes the tube around its circumference.
                int j1 = (j + 1) % RADIAL;

                // These emit two triangles forming the quad between positions j and j1 on the
                // start and end rings.
                emitTubeVertex(consumer, matrix, packed, ringA, j, cr, cg, cb);
                emitTubeVertex(consumer, matrix, packed, ringB, j, cr, cg, cb);
                emitTubeVertex(consumer, matrix, packed, ringA, j1, cr, cg, cb);

                emitTubeVertex(consumer, matrix, packed, ringB, j, cr, cg, cb);
                emitTubeVertex(consumer, matrix, packed, ringA, j1, cr, cg, cb);
                emitTubeVertex(consumer, matrix, packed, ringB, j1, cr, cg, cb);
            }
        }
    }

    private static void emitTubeVertex(VertexConsumer consumer, Matrix4f matrix, int light,
                                       float[] ring, int index, int cr, int cg, int cb) {
        int i = index * 3;
        consumer.addVertex(matrix, ring[i], ring[i + 1], ring[i + 2]).setColor(cr, cg, cb, 0xFF).setLight(light);
    }

    private static void computeRing(float x, float y, float z, float t, float[] out, float cableWidth) {

        Vec3 point   = curvePoint(x, y, z, t);
        Vec3 tangent = tangentAt(x, y, z, t, 0.125f);

        // World up is used as the reference unless the tangent is within about 8° of vertical,
        // where the x axis is used instead. This keeps the cross product from collapsing to zero.
        Vec3 ref = Math.abs(tangent.y) < 0.99f ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);

        Vec3 normal   = tangent.cross(ref).normalize();
        // The binormal is perpendicular to both the tangent and the normal, so normal and binormal
        // span the ring's plane.
        Vec3 binormal = tangent.cross(normal).normalize();

        // For the larger connector's width of 0.14, this gives a radius of 0.07.
        float radius = cableWidth * 0.5f;

        for (int j = 0; j < RADIAL; j++) {

            // Places six vertices at 60° steps around the ring.
            double angle = 2.0 * Math.PI * j / RADIAL;

            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);

            out[j * 3]     = (float)(point.x + radius * (cos * normal.x + sin * binormal.x));
            out[j * 3 + 1] = (float)(point.y + radius * (cos * normal.y + sin * binormal.y));
            out[j * 3 + 2] = (float)(point.z + radius * (cos * normal.z + sin * binormal.z));
        }
    }

    private static Vec3 curvePoint(float x, float y, float z, float t) {

        // x and z move linearly from 0 to the far port; only y is shaped.
        float fx = x * t;

        float fy;
        // Both branches give 0 at t 0 and y at t 1, with the flat part always at the lower end; y
        // 4 at t 0.5 gives 1, and y -4 gives -3.
        if(y > 0) {
            fy = y * t * t;
        } else {
            float a = 1.0f - t;
            fy = y - y * a * a;
        }

        // The sag is 0 at t 0 and t 1, so adding it leaves both endpoints on the ports.
        float hang = hang(t, distanceFromZero(x, y, z));
        fy += hang;

        float fz = z * t;
        return new Vec3(fx, fy, fz);
    }

    private static Vec3 tangentAt(float x, float y, float z, float t, float dt) {
        // This is a forward difference over 0.125 of t, clamped at 1. At t 1 both sample points
        // coincide, so the straight-line direction is used. If the ports themselves coincide, the
        // x axis is used.
        float t2 = Math.min(1.0f, t + dt);
        Vec3 p1 = curvePoint(x, y, z, t);
        Vec3 p2 = curvePoint(x, y, z, t2);
        Vec3 tan = p2.subtract(p1);
        if (tan.lengthSqr() < EPS) {
            tan = new Vec3(x, y, z);
        }
        if (tan.lengthSqr() < EPS) {
            tan = new Vec3(1, 0, 0);
        }
        return tan.normalize();
    }

    private static float hang(float f, float dis) {
        // sin(-πf) is 0 at both ends and -1 at f 0.5, so the offset is always downward and deepest
        // midway.
        return (float)Math.sin(-f * Math.PI) * (HANG * dis / 16.0f);
    }

    private static float distanceFromZero(float x, float y, float z) {
        return (float)Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * This keeps a cable drawn when its connector block is outside the view, since the cable can
     * still reach into view.
     */
    @Override
    public boolean shouldRenderOffScreen(T blockEntity) {
        return true;
    }

    /**
     * Cables are drawn for block entities up to 256 blocks away.
     */
    public int getViewDistance() {
        return 256;
    }
}
