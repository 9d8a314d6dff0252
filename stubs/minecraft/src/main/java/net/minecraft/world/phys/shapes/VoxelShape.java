// Stand-in for Minecraft's VoxelShape (see README).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

// A single box, which is all the shapes made here need.
public class VoxelShape {
    private final AABB bounds;

    VoxelShape(AABB bounds) { this.bounds = bounds; }

    public AABB bounds() { return bounds; }

    @Override
    public boolean equals(Object o) { return o instanceof VoxelShape s && s.bounds.equals(bounds); }

    @Override
    public int hashCode() { return bounds.hashCode(); }

    @Override
    public String toString() { return "VoxelShape[" + bounds + "]"; }
}
