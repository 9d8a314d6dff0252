/*
 * Defines a crafting recipe that recolors one portable drive by combining it with one or more dye
 * items. matches checks the grid contents, and assemble copies the drive and stores the averaged
 * dye color in its DISK_COLOR component. The nested Serializer persists only the crafting book
 * category, both in recipe data and over the network. getSerializer returns the serializer
 * registered in ModRecipeSerializers.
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
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.Tags;

public class PortableDriveColoringRecipe extends CustomRecipe {

    public PortableDriveColoringRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Each flag records whether a required kind of item has been seen, and matched counts all
        // non-empty slots.
        boolean hasDrive = false;
        boolean hasDye = false;
        int matched = 0;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (!stack.isEmpty()) {
                matched++;
                // Only the first drive takes this branch; a later drive stack is judged by the dye
                // test below instead.
                if (stack.is(CCRJ45.PORTABLE_DRIVE.get()) && !hasDrive) {
                    hasDrive = true;
                } else if (stack.getItem() instanceof DyeItem) {
                    hasDye = true;
                } else {
                    return false; // No extraneous items allowed
                }
            }
        }

        // Once a drive and a dye are both present the count is already at least two, because empty
        // slots are never counted.
        return matched >= 2 && hasDrive && hasDye;
    }

    /**
     * Mixes the dyes by averaging each RGB channel separately, treating the result of colorFromDye
     * as a 0xRRGGBB value.
     */
    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // Stays EMPTY when no drive slot is found, and that makes the method return no result.
        ItemStack drive = ItemStack.EMPTY;
        int r = 0, g = 0, b = 0;
        int count = 0;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.is(CCRJ45.PORTABLE_DRIVE.get())) {
                // The copy keeps the drive's other components so only its color changes. If
                // several drives were present the last one would win, but matches accepts only
                // one.
                drive = stack.copy();
            } else if (stack.getItem() instanceof DyeItem dye) {
                int c = PortableDriveItem.colorFromDye(dye.getDyeColor());
                // Each channel is masked to one byte, so each dye adds 0 to 255 per channel and
                // any bits above the red byte are dropped.
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                count++;
            }
        }

        // Guards the division below against zero dyes and against a grid without a drive.
        if (drive.isEmpty() || count == 0) {
            return ItemStack.EMPTY;
        }

        // Integer division truncates. Dyes mapping to 0xFF0000 and 0x0000FF give sums of 255, 0
        // and 255 over a count of 2, so the result is 0x7F007F.
        int color = ((r / count) << 16) | ((g / count) << 8) | (b / count);
        drive.set(ModDataComponents.DISK_COLOR, new DiskColor(color));
        // The copied drive carries the grid stack's count, so the output is forced to a single
        // item.
        drive.setCount(1);
        return drive;
    }

    /**
     * Supplies a fixed-color drive as the displayed result, because the real color depends on the
     * dyes and is only known in assemble.
     */
    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        ItemStack stack = new ItemStack(CCRJ45.PORTABLE_DRIVE.get());
        stack.set(ModDataComponents.DISK_COLOR, new DiskColor(0xA0A0A0));
        return stack;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Lists one drive and the dye tag for display. matches and assemble test the items
        // directly and do not read this list.
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(Ingredient.of(CCRJ45.PORTABLE_DRIVE.get()));
        list.add(Ingredient.of(Tags.Items.DYES));
        return list;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with at least two slots can hold the drive and one dye, so both 2x2 and 3x3
        // grids qualify.
        return width * height >= 2;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.PORTABLE_DRIVE_COLORING.get();
    }

    /**
     * Reads and writes nothing but the crafting book category, since the recipe has no other
     * settings.
     */
    public static class Serializer implements RecipeSerializer<PortableDriveColoringRecipe> {

        /**
         * A missing "category" key in recipe data falls back to MISC instead of failing to parse.
         */
        private static final MapCodec<PortableDriveColoringRecipe> CODEC =
            RecordCodecBuilder.mapCodec(inst -> inst.group(
                CraftingBookCategory.CODEC.fieldOf("category")
                    .orElse(CraftingBookCategory.MISC)
                    .forGetter(r -> r.category()))
                .apply(inst, PortableDriveColoringRecipe::new));

        /**
         * Built from the two private methods below, which must read and write the same fields in
         * the same order.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, PortableDriveColoringRecipe> STREAM_CODEC =
            StreamCodec.of(Serializer::toNetwork, Serializer::fromNetwork);

        @Override
        public MapCodec<PortableDriveColoringRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, PortableDriveColoringRecipe> streamCodec() {
            return STREAM_CODEC;
        }

        /**
         * Reads back the single enum that toNetwork writes.
         */
        private static PortableDriveColoringRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
            CraftingBookCategory category = buf.readEnum(CraftingBookCategory.class);
            return new PortableDriveColoringRecipe(category);
        }

        private static void toNetwork(RegistryFriendlyByteBuf buf, PortableDriveColoringRecipe recipe) {
            buf.writeEnum(recipe.category());
        }
    }
}
