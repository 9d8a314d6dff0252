// Stand-in for Minecraft's MultiBufferSource (see README).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** The stand-in draws straight into the buffers of the frame's caller, so a batch has nothing left to flush. */
    class BufferSource implements MultiBufferSource {
        private final MultiBufferSource target;

        public BufferSource(MultiBufferSource target) { this.target = target; }

        @Override public VertexConsumer getBuffer(RenderType renderType) { return target.getBuffer(renderType); }
        public void endBatch(RenderType renderType) {}
        public void endBatch() {}
    }
}
