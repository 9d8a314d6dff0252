// Stand-in for Minecraft's Ingredient (see README).
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    private final Predicate<ItemStack> test;

    private Ingredient(Predicate<ItemStack> test) { this.test = test; }

    /**
     * With no items this matches nothing, where the game's empty Ingredient matches an empty
     * stack.
     */
    public static Ingredient of(ItemLike... items) {
        return new Ingredient(stack -> {
            for (ItemLike item : items) if (stack.is(item.asItem())) return true;
            return false;
        });
    }

    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(stack -> stack.is(tag)); }

    @Override public boolean test(ItemStack stack) { return test.test(stack); }
}
