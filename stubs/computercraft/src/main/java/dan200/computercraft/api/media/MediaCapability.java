// Stand-in for CC: Tweaked's MediaCapability (see README).
package dan200.computercraft.api.media;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class MediaCapability {
    private static final ItemCapability<IMedia, Void> CAPABILITY =
        ItemCapability.createVoid(ResourceLocation.fromNamespaceAndPath("computercraft", "media"), IMedia.class);

    private MediaCapability() {
    }

    public static ItemCapability<IMedia, Void> get() {
        return CAPABILITY;
    }
}
