// Stand-in for Minecraft's Entity, with NeoForge's persistent data (see README).
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final Direction[] BY_ROTATION = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private boolean shiftKeyDown;
    private final CompoundTag persistentData = new CompoundTag();

    protected Entity(Level level) { this.level = level; }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public Vec3 position() { return position; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public CompoundTag getPersistentData() { return persistentData; }

    /** The horizontal direction the entity looks in, from its yaw (0 = south, 90 = west). */
    public Direction getDirection() { return BY_ROTATION[(int) Math.floor(yRot / 90.0 + 0.5) & 3]; }
}
