/*
 * Defines a crafting recipe that builds a new portable drive from one each of gold ingot, paper,
 * redstone, terracotta and amethyst shard, plus one or more dye items. matches validates the grid,
 * and assemble creates a fresh drive whose DISK_COLOR is the average of the dye colors.
 * getResultItem and getIngredients give a fixed preview for display. The nested Serializer stores
 * only the crafting book category, and getSerializer returns the holder from ModRecipeSerializers.
 */
package net.soltano.cc_rj45.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.soltano.cc_rj45.CCRJ45;
import net.soltano.cc_rj45.ModDataComponents;
import net.soltano.cc_rj45.item.DiskColor;
import net.soltano.cc_rj45.item.PortableDriveItem;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.Tags;

public class PortableDriveCraftingRecipe extends CustomRecipe {

    public PortableDriveCraftingRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // One flag per required ingredient, and matched counts every non-empty slot.
        boolean hasGold = false;
        boolean hasPaper = false;
        boolean hasRedstone = false;
        boolean hasTerracotta = false;
        boolean hasAmethyst = false;
        boolean hasDye = false;
        int matched = 0;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (!stack.isEmpty()) {
                matched++;
                // Each base material is accepted once. A second gold ingot skips its own branch
                // and reaches the dye test, and because gold is not a dye the grid is rejected.
                // Dyes are the only ingredient allowed more than once, and several dyes blend in
                // assemble.
                if (stack.is(Items.GOLD_INGOT) && !hasGold) hasGold = true;
                else if (stack.is(Items.PAPER) && !hasPaper) hasPaper = true;
                else if (stack.is(Items.REDSTONE) && !hasRedstone) hasRedstone = true;
                else if (stack.is(Items.TERRACOTTA) && !hasTerracotta) hasTerracotta = true;
                else if (stack.is(Items.AMETHYST_SHARD) && !hasAmethyst) hasAmethyst = true;
                else if (stack.getItem() instanceof DyeItem) hasDye = true;
                else return false; // No extraneous items allowed
            }
        }

        // For example, gold, paper, redstone, terracotta, amethyst and a red dye give matched 6
        // with every flag set, so this is true. Removing the dye leaves matched at 5 and hasDye
        // false.
        return matched >= 6 && hasGold && hasPaper && hasRedstone && hasTerracotta && hasAmethyst && hasDye;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // Only dye slots feed the color, and the five base materials are ignored here.
        int r = 0, g = 0, b = 0;
        int count = 0;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.getItem() instanceof DyeItem dye) {
                int c = PortableDriveItem.colorFromDye(dye.getDyeColor());
                // Channels are unpacked from a 0xRRGGBB value and summed so that each can be
                // averaged on its own.
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                count++;
            }
        }

        // The result is always a new single drive, so no components are carried over from the
        // inputs.
        ItemStack result = new ItemStack(CCRJ45.PORTABLE_DRIVE.get());
        // With no dyes the drive gets no DISK_COLOR at all. matches requires a dye, so this branch
        // matters only for direct calls.
        if (count > 0) {
            // Integer averaging truncates: dyes mapping to 0x00FF00 and 0x0000FF give 0, 127 and
            // 127, which is 0x007F7F.
            int color = ((r / count) << 16) | ((g / count) << 8) | (b / count);
            result.set(ModDataComponents.DISK_COLOR, new DiskColor(color));
        }
        return result;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Shows a fixed-color drive as the preview, because the real color depends on which dyes
        // are used.
        ItemStack stack = new ItemStack(CCRJ45.PORTABLE_DRIVE.get());
        stack.set(ModDataComponents.DISK_COLOR, new DiskColor(0xA0A0A0));
        return stack;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // A display list with one entry per required ingredient. Matching is done item by item in
        // matches, which does not read it.
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(Ingredient.of(Items.GOLD_INGOT));
        list.add(Ingredient.of(Items.PAPER));
        list.add(Ingredient.of(Items.REDSTONE));
        list.add(Ingredient.of(Items.TERRACOTTA));
        list.add(Ingredient.of(Items.AMETHYST_SHARD));
        list.add(Ingredient.of(Tags.Items.DYES));
        return list;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Six ingredients need six slots, so a 2x2 grid with four slots is refused while a 3x3
        // grid fits.
        return width * height >= 6;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.PORTABLE_DRIVE_CRAFTING.get();
    }

    /**
     * Persists only the crafting book category, because the ingredient set is fixed in code.
     */
    public static class Serializer implements RecipeSerializer<PortableDriveCraftingRecipe> {

        /**
         * A missing "category" key in recipe data defaults to MISC.
         */
        private static final MapCodec<PortableDriveCraftingRecipe> CODEC =
            RecordCodecBuilder.mapCodec(inst -> inst.group(
                CraftingBookCategory.CODEC.fieldOf("category")
                    .orElse(CraftingBookCategory.MISC)
                    .forGetter(r -> r.category()))
                .apply(inst, PortableDriveCraftingRecipe::new));

        /**
         * Combines toNetwork and fromNetwork, which must agree on field order.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, PortableDriveCraftingRecipe> STREAM_CODEC =
            StreamCodec.of(Serializer::toNetwork, Serializer::fromNetwork);

        @Override
        public MapCodec<PortableDriveCraftingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, PortableDriveCraftingRecipe> streamCodec() {
            return STREAM_CODEC;
        }

        /**
         * Reads the one enum that toNetwork writes.
         */
        private static PortableDriveCraftingRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
            CraftingBookCategory category = buf.readEnum(CraftingBookCategory.class);
            return new PortableDriveCraftingRecipe(category);
        }

        private static void toNetwork(RegistryFriendlyByteBuf buf, PortableDriveCraftingRecipe recipe) {
            buf.writeEnum(recipe.category());
        }
    }
}
