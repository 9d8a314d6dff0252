// Stand-in for Minecraft's MapColor (see README).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public final int col;

    private MapColor(int col) { this.col = col; }
}
