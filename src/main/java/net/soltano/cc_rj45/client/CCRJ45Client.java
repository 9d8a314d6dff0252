/*
 * Sets up the client side. At construction it subscribes renderer and item-colour registration on
 * the mod bus, and a per-frame level-render hook on the game bus. All three connector block-entity
 * types share one renderer class. Rope bridges and sub-level cables are drawn in world space after
 * translucent blocks into the shared buffer source, which is then flushed for leash geometry.
 */
package net.soltano.cc_rj45.client;

import net.soltano.cc_rj45.CCRJ45;
import net.soltano.cc_rj45.ModDataComponents;
import net.soltano.cc_rj45.item.DiskColor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client start: cable renderers for the three connector block entities, rope-bridge and sub-level
 * cables once a frame, and the drive's tint.
 */
@Mod(value = CCRJ45.MODID, dist = Dist.CLIENT)
public class CCRJ45Client {
    public CCRJ45Client(IEventBus modEventBus) {
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::registerItemColors);
        // Registration events arrive on the mod bus, but RenderLevelStageEvent is posted on
        // NeoForge.EVENT_BUS, so it is subscribed there.
        NeoForge.EVENT_BUS.addListener(this::onRenderLevelStage);
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(CCRJ45.NET_CABLE_CONNECTOR_BE.get(), NetCableConnectorRenderer::new);
        event.registerBlockEntityRenderer(CCRJ45.NET_CABLE_HUB_BE.get(), NetCableConnectorRenderer::new);
        event.registerBlockEntityRenderer(CCRJ45.NET_CABLE_CONNECTOR_HUGE_BE.get(), NetCableConnectorRenderer::new);
    }

    private void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Layer 1 of the drive's model is tinted with its colour; a drive without one is not tinted.
        event.register((stack, tintIndex) -> {
            DiskColor color = stack.get(ModDataComponents.DISK_COLOR);
            // Only tint index 1 of a coloured drive is tinted, with alpha forced opaque: DiskColor
            // 0xCC4C4C gives 0xFFCC4C4C. -1 leaves a layer untinted.
            return tintIndex == 1 && color != null ? 0xFF000000 | color.color() : -1;
        }, CCRJ45.PORTABLE_DRIVE.get());
    }

    private void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once per stage each frame; keeping one stage means bridges and sub-level
        // cables are drawn exactly once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        RopeBridgeRenderer.render(event.getPoseStack(), buffers, event.getCamera(), partialTick);
        SublevelCableRenderer.render(event.getPoseStack(), buffers, event.getCamera(), partialTick);
        // Both renderers draw into RenderType.leash() (ClientRenderTest fails on any other type),
        // and this flush pushes that batch out within this stage.
        buffers.endBatch(RenderType.leash());
    }
}
