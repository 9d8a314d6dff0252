// Stand-in for NeoForge's Tags (see README).
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Tags {
    public static class Items {
        public static final TagKey<net.minecraft.world.item.Item> DYES =
                TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "dyes"));
    }
}
