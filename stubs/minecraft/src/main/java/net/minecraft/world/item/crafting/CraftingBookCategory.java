// Stand-in for Minecraft's CraftingBookCategory (see README).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import java.util.Locale;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC;

    /**
     * An unknown name throws here, where the game's codec gives an error result instead.
     */
    public static final Codec<CraftingBookCategory> CODEC = Codec.STRING.xmap(
            name -> valueOf(name.toUpperCase(Locale.ROOT)), category -> category.name().toLowerCase(Locale.ROOT));
}
