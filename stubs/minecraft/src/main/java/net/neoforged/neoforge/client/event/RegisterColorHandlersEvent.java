// Stand-in for NeoForge's RegisterColorHandlersEvent (see README).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {
    public static class Item extends RegisterColorHandlersEvent {
        public void register(ItemColor color, ItemLike... items) { Minecraft.getInstance().getItemColors().register(color, items); }
    }
}
