// Stand-in for Simulated's RopeStrandHolderBehavior (see README).
package dev.simulated_team.simulated.content.blocks.rope;

import dev.simulated_team.simulated.content.items.rope.RopeItem;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

// The rope ends of one holder block; a rope is kept at both ends as the other holder's position.
public class RopeStrandHolderBehavior {
    final BlockEntity blockEntity;
    final Set<BlockPos> ropes = new LinkedHashSet<>();

    RopeStrandHolderBehavior(BlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    public Set<BlockPos> getRopedHolders() {
        return Collections.unmodifiableSet(ropes);
    }

    public Boolean createRope(RopeStrandHolderBehavior other) {
        BlockPos pos = blockEntity.getBlockPos(), otherPos = other.blockEntity.getBlockPos();
        if (pos.equals(otherPos) || blockEntity.getLevel() != other.blockEntity.getLevel() || ropes.contains(otherPos)) return false;
        ropes.add(otherPos);
        other.ropes.add(pos);
        blockEntity.setChanged();
        other.blockEntity.setChanged();
        return true;
    }

    // Removes every rope on this holder, at both ends.
    public void destroyRope(ServerPlayer player, Vec3 dropPos) {
        for (BlockPos p : ropes) {
            RopeStrandHolderBehavior other = RopeItem.getRopeHolder(blockEntity.getLevel(), p);
            if (other != null && other.ropes.remove(blockEntity.getBlockPos())) other.blockEntity.setChanged();
        }
        ropes.clear();
        blockEntity.setChanged();
    }
}
