// Stand-in for Sable's SableCompanion (see README).
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();

    public SubLevelAccess getContaining(Level level, BlockPos pos) {
        SubLevelContainer c = SubLevelContainer.getContainer(level);
        return c == null ? null : c.getContaining(pos);
    }

    public SubLevelAccess getContaining(BlockEntity be) {
        return getContaining(be.getLevel(), be.getBlockPos());
    }

    public SubLevelAccess getContaining(Level level, Vec3 pos) {
        return getContaining(level, BlockPos.containing(pos));
    }

    // Positions outside every sub-level come back unchanged.
    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        return getContaining(level, pos) instanceof SubLevel s ? s.project(pos) : pos;
    }
}
