// Stand-in for Minecraft's ItemStack with data components (see README).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    @Nullable private final Item item;
    private int count;
    /**
     * Starts empty, so get and has don't see the item's default components, unlike the game.
     */
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return tag.contains(getItem()); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { count += amount; }
    public void shrink(int amount) { count -= amount; }
    /**
     * Reads only the item's default and ignores any max-stack-size component on the stack, which
     * the game reads.
     */
    public int getMaxStackSize() { return item == null ? 64 : item.getDefaultMaxStackSize(); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    /** NeoForge's overloads for registered (deferred) component types. */
    @Nullable
    public <T> T get(Supplier<? extends DataComponentType<? extends T>> type) { return get(type.get()); }

    @Nullable
    public <T> T set(Supplier<? extends DataComponentType<? super T>> type, @Nullable T value) { return set(type.get(), value); }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    @Nullable
    public <T> T getCapability(ItemCapability<T, Void> capability) { return capability.getCapability(this, null); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
