// Stand-in for Simulated's rope connector and rope winch blocks (see README).
package dev.simulated_team.simulated.content.blocks.rope;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class RopeStrandHolderBlock extends Block implements EntityBlock {
    final Supplier<BlockEntityType<?>> type;

    public RopeStrandHolderBlock(Supplier<BlockEntityType<?>> type) {
        super(BlockBehaviour.Properties.of());
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RopeStrandHolderBlockEntity(pos, state);
    }

    // A holder that goes away takes its ropes with it.
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!newState.is(this) && level.getBlockEntity(pos) instanceof RopeStrandHolderBlockEntity be) be.holder.destroyRope(null, null);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
