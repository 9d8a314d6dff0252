// Stand-in for Minecraft's GameRenderer: draws a frame of the client level (see README).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    /**
     * Renders the loaded block entities through their registered renderers, camera-relative, then posts
     * the level render stages. Everything drawn goes to the caller's buffers.
     */
    public void renderLevel(MultiBufferSource buffers, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.renderBuffers().setBufferSource(new MultiBufferSource.BufferSource(buffers));
        PoseStack poseStack = new PoseStack();
        Vec3 camera = mainCamera.getPosition();
        // Only block entities are drawn here, with no distance or frustum check, unlike the game's
        // level renderer, which also draws terrain and entities.
        for (BlockEntity be : minecraft.level.getBlockEntities()) {
            BlockEntityRenderer<BlockEntity> renderer = BlockEntityRenderers.get(be.getType());
            if (renderer == null) continue;
            BlockPos pos = be.getBlockPos();
            poseStack.pushPose();
            poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            int light = LightTexture.pack(minecraft.level.getBrightness(LightLayer.BLOCK, pos), minecraft.level.getBrightness(LightLayer.SKY, pos));
            // Overlay 0 is passed here, where the game passes OverlayTexture.NO_OVERLAY.
            renderer.render(be, partialTick, poseStack, minecraft.renderBuffers().bufferSource(), light, 0);
            poseStack.popPose();
        }
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), mainCamera, ignored -> partialTick));
        }
    }
}
