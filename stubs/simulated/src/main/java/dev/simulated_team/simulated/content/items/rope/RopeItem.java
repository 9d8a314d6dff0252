// Stand-in for Simulated's RopeItem (see README).
package dev.simulated_team.simulated.content.items.rope;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class RopeItem {
    public static RopeStrandHolderBehavior getRopeHolder(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof RopeStrandHolderBlockEntity be ? be.holder : null;
    }
}
