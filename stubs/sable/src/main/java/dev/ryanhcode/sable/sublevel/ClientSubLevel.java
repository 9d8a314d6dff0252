// Stand-in for Sable's client sub-level (see README).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import net.minecraft.world.level.Level;

// The client copy of a server sub-level: same id, plot and pose. Poses change only when set,
// so there is nothing between ticks to interpolate.
public class ClientSubLevel extends SubLevel implements ClientSubLevelAccess {
    ClientSubLevel(Level client, SubLevel server) {
        super(client, server.getUniqueId(), server.origin, server.anchor, server.pose);
    }

    @Override
    public Pose renderPose(float partialTick) {
        return this::project;
    }
}
