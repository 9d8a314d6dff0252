// Stand-in for Sable's ClientSubLevelAccess (see README).
package dev.ryanhcode.sable.companion;

import net.minecraft.world.phys.Vec3;

public interface ClientSubLevelAccess extends SubLevelAccess {
    Pose renderPose(float partialTick);

    // The pose a sub-level is drawn with: plot positions to world positions.
    interface Pose {
        Vec3 transformPosition(Vec3 pos);
    }
}
