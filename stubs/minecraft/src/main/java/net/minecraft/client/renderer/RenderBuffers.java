// Stand-in for Minecraft's RenderBuffers (see README).
package net.minecraft.client.renderer;

public class RenderBuffers {
    /**
     * Throws on use until GameRenderer.renderLevel installs a frame's buffers, unlike the game's,
     * which is ready from construction.
     */
    private MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(type -> {
        throw new IllegalStateException("No frame is being drawn");
    });

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    void setBufferSource(MultiBufferSource.BufferSource bufferSource) { this.bufferSource = bufferSource; }
}
