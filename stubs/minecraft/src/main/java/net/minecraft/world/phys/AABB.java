// Stand-in for Minecraft's AABB (see README).
package net.minecraft.world.phys;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    private double[] values() { return new double[]{minX, minY, minZ, maxX, maxY, maxZ}; }

    @Override
    public boolean equals(Object o) { return o instanceof AABB b && java.util.Arrays.equals(b.values(), values()); }

    @Override
    public int hashCode() { return java.util.Arrays.hashCode(values()); }

    @Override
    public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
