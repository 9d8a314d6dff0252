// Stand-in for Simulated's RopeStrandHolderBlockEntity (see README).
package dev.simulated_team.simulated.content.blocks.rope;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RopeStrandHolderBlockEntity extends BlockEntity {
    public final RopeStrandHolderBehavior holder = new RopeStrandHolderBehavior(this);

    public RopeStrandHolderBlockEntity(BlockPos pos, BlockState state) {
        super(((RopeStrandHolderBlock) state.getBlock()).type.get(), pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Ropes", new LongArrayTag(holder.ropes.stream().mapToLong(BlockPos::asLong).toArray()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        holder.ropes.clear();
        for (long p : tag.getLongArray("Ropes")) holder.ropes.add(BlockPos.of(p));
    }
}
