// Stand-in for Sable's SubLevel (see README).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// A plot of PLOT_SIZE x PLOT_SIZE columns of its level, shown in the world at `pose` (where the
// plot origin appears). The assembled blocks' lowest corner (`anchor`) sits at the plot origin.
public class SubLevel implements SubLevelAccess {
    public static final int PLOT_SIZE = 1024;
    private final Level level;
    private final UUID id;
    final BlockPos origin, anchor;
    Vec3 pose;
    ClientSubLevel mirror;

    public SubLevel(Level level, UUID id, BlockPos origin, BlockPos anchor, Vec3 pose) {
        this.level = level;
        this.id = id;
        this.origin = origin;
        this.anchor = anchor;
        this.pose = pose;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    public Level getLevel() {
        return level;
    }

    // Moves the sub-level (and its client copy) so the plot origin shows at `pose`.
    public void setPose(Vec3 pose) {
        this.pose = pose;
        if (mirror != null) mirror.pose = pose;
    }

    // Where an assembled block from worldPos lives in the plot.
    public BlockPos toPlot(BlockPos worldPos) {
        return origin.offset(worldPos.getX() - anchor.getX(), worldPos.getY() - anchor.getY(), worldPos.getZ() - anchor.getZ());
    }

    public boolean contains(BlockPos p) {
        return p.getX() >= origin.getX() && p.getX() < origin.getX() + PLOT_SIZE
            && p.getZ() >= origin.getZ() && p.getZ() < origin.getZ() + PLOT_SIZE;
    }

    public Vec3 project(Vec3 p) {
        return new Vec3(p.x - origin.getX() + pose.x, p.y - origin.getY() + pose.y, p.z - origin.getZ() + pose.z);
    }
}
