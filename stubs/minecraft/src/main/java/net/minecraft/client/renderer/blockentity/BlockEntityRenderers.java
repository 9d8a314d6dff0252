// Stand-in for Minecraft's BlockEntityRenderers (see README).
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new HashMap<>();

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public static <T extends BlockEntity> BlockEntityRenderer<T> get(BlockEntityType<?> type) {
        BlockEntityRendererProvider<?> provider = PROVIDERS.get(type);
        // A renderer is built on first lookup and then cached, where the game builds all renderers
        // on resource reload.
        return provider == null ? null : (BlockEntityRenderer<T>) RENDERERS.computeIfAbsent(type,
                t -> provider.create(new BlockEntityRendererProvider.Context()));
    }
}
