/*
 * Creates a deferred register of recipe serializers under the "ccrj45" namespace and registers two
 * serializers, one for building drives and one for recoloring them; each recipe class returns its
 * holder from getSerializer.
 */
package net.soltano.cc_rj45.recipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRecipeSerializers {

    /**
     * Holders created from this register resolve to their serializers only after the register
     * itself is hooked to the mod event bus.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
        DeferredRegister.create(Registries.RECIPE_SERIALIZER, "ccrj45");

    public static final DeferredHolder<RecipeSerializer<?>, PortableDriveCraftingRecipe.Serializer> PORTABLE_DRIVE_CRAFTING =
        RECIPE_SERIALIZERS.register("crafting_portable_drive", PortableDriveCraftingRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, PortableDriveColoringRecipe.Serializer> PORTABLE_DRIVE_COLORING =
        RECIPE_SERIALIZERS.register("portable_drive_coloring", PortableDriveColoringRecipe.Serializer::new);
}
