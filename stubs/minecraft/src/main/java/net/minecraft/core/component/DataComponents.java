// Stand-in for Minecraft's DataComponents: the vanilla components the mod uses (see README).
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = BuiltInRegistries.DATA_COMPONENT_TYPE.register(
            ResourceLocation.withDefaultNamespace("custom_name"), DataComponentType.<Component>builder().build());
}
