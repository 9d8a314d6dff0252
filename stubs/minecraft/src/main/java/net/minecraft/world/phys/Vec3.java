// Stand-in for Minecraft's Vec3 (see README).
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x, y, z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atLowerCornerOf(Vec3i v) { return new Vec3(v.getX(), v.getY(), v.getZ()); }

    public static Vec3 atCenterOf(Vec3i v) { return new Vec3(v.getX() + 0.5, v.getY() + 0.5, v.getZ() + 0.5); }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 add(Vec3 v) { return add(v.x, v.y, v.z); }

    public Vec3 subtract(Vec3 v) { return add(-v.x, -v.y, -v.z); }

    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }

    public Vec3 cross(Vec3 v) { return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x); }

    public double lengthSqr() { return x * x + y * y + z * z; }

    public double length() { return Math.sqrt(lengthSqr()); }

    // Vectors too short to have a direction normalize to zero, as in the game.
    public Vec3 normalize() {
        double len = length();
        return len < 1.0E-4 ? ZERO : new Vec3(x / len, y / len, z / len);
    }

    public double distanceToSqr(Vec3 v) { return subtract(v).lengthSqr(); }

    public double distanceTo(Vec3 v) { return Math.sqrt(distanceToSqr(v)); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() { return java.util.Arrays.hashCode(new double[]{x, y, z}); }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
