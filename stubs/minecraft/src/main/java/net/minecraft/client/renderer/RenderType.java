// Stand-in for Minecraft's RenderType (see README).
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LEASH = new RenderType("leash");
    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType leash() { return LEASH; }
    @Override public String toString() { return name; }
}
