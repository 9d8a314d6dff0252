// Stand-in for CC: Tweaked's IMedia (see README).
package dan200.computercraft.api.media;

import dan200.computercraft.api.filesystem.Mount;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public interface IMedia {
    @Nullable
    String getLabel(HolderLookup.Provider registries, ItemStack stack);

    default boolean setLabel(ItemStack stack, @Nullable String label) {
        return false;
    }

    @Nullable
    default Mount createDataMount(ItemStack stack, ServerLevel level) {
        return null;
    }
}
