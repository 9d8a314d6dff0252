// Stand-in for CC: Tweaked's WiredElement (see README).
package dan200.computercraft.api.network.wired;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface WiredElement {
    WiredNode getNode();

    String getSenderID();

    Level getLevel();

    Vec3 getPosition();

    default void networkChanged(WiredNetworkChange change) {
    }
}
