// Stand-in for Minecraft's MapColor: the colours the mod names, with no map to draw them on (see README).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor METAL = new MapColor();

    private MapColor() {}
}
