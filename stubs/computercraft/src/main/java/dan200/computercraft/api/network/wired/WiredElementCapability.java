// Stand-in for CC: Tweaked's WiredElementCapability (see README).
package dan200.computercraft.api.network.wired;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class WiredElementCapability {
    private static final BlockCapability<WiredElement, Direction> CAPABILITY =
        BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("computercraft", "wired_node"), WiredElement.class);

    private WiredElementCapability() {
    }

    public static BlockCapability<WiredElement, Direction> get() {
        return CAPABILITY;
    }
}
