/*
 * Exposes the drive item to ComputerCraft as media. Its label is the stack's display name, and its
 * data mount is a save directory under portable_drive whose number is assigned on first mount and
 * kept in the DISK_ID component, with capacity taken from Config.
 */
package net.soltano.cc_rj45.item;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.filesystem.Mount;
import dan200.computercraft.api.media.IMedia;

import javax.annotation.Nullable;

import net.soltano.cc_rj45.Config;
import net.soltano.cc_rj45.ModDataComponents;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public class PortableDriveMedia implements IMedia {
    @Override
    public String getLabel(HolderLookup.Provider registries, ItemStack stack) {
        return stack.getHoverName().getString();
    }

    @Override
    public boolean setLabel(ItemStack stack, @Nullable String label) {
        // A null or empty label clears the custom name so the item falls back to its default name;
        // the method always reports success.
        if (label == null || label.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_NAME);
        } else {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(label));
        }

        return true;
    }

    @Nullable
    @Override
    public Mount createDataMount(ItemStack stack, ServerLevel level) {
        DiskId diskId = stack.get(ModDataComponents.DISK_ID);
        if (diskId == null) {
            // First mount: assign the drive its own save directory
            int id = ComputerCraftAPI.createUniqueNumberedSaveDir(level.getServer(), "portable_drive");
            stack.set(ModDataComponents.DISK_ID, new DiskId(id));
            diskId = new DiskId(id);
        }

        long bytes = Config.diskCapacityBytes();
        // The mount path joins the fixed prefix and the id; for example id 3 gives
        // portable_drive/3, so every stack carrying the same id sees the same files.
        return ComputerCraftAPI.createSaveDirMount(level.getServer(), "portable_drive/" + diskId.id(), bytes);
    }
}
