// Stand-in for Sable's SubLevelContainer (see README).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

// One per level (server levels get a ServerSubLevelContainer); null only for no level.
public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    private final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();

    public static SubLevelContainer getContainer(Level level) {
        if (level instanceof ServerLevel server) return getContainer(server);
        return level == null ? null : CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) CONTAINERS.computeIfAbsent(level, l -> new ServerSubLevelContainer());
    }

    public SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    public SubLevel getContaining(BlockPos pos) {
        for (SubLevel s : subLevels.values()) if (s.contains(pos)) return s;
        return null;
    }

    public void add(SubLevel subLevel) {
        subLevels.put(subLevel.getUniqueId(), subLevel);
    }
}
