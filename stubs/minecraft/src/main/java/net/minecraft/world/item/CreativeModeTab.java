// Stand-in for Minecraft's CreativeModeTab: a tab's list of stacks, without a screen (see README).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab() {}

    public static Builder builder() { return new Builder(); }

    public List<ItemStack> getDisplayItems() { return displayItems; }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public static class Builder {
        public CreativeModeTab build() { return new CreativeModeTab(); }
    }
}
