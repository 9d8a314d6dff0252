// Stand-in for Minecraft's LevelAccessor (see README).
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
    boolean isClientSide();
}
