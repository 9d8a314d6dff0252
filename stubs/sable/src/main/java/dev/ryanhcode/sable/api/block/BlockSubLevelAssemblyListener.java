// Stand-in for Sable's BlockSubLevelAssemblyListener (see README).
package dev.ryanhcode.sable.api.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

// Blocks implementing this hear when assembly moves them into a sub-level.
public interface BlockSubLevelAssemblyListener {
    default void beforeMove(ServerLevel originLevel, ServerLevel resultingLevel, BlockState newState, BlockPos oldPos, BlockPos newPos) {
    }

    default void afterMove(ServerLevel originLevel, ServerLevel resultingLevel, BlockState newState, BlockPos oldPos, BlockPos newPos) {
    }
}
