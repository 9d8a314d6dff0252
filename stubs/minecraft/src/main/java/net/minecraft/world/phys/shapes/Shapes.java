// Stand-in for Minecraft's Shapes (see README).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {
    }

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        // Zero-volume boxes stay single boxes here, where the game returns the empty shape for
        // them.
        return new VoxelShape(new AABB(x1, y1, z1, x2, y2, z2));
    }
}
