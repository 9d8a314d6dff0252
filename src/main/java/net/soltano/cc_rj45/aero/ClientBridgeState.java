/*
 * Holds the client's copy of the link map in a volatile field that update replaces as a whole, so
 * readers on other threads see either the old or the new snapshot, never a half-built one.
 */
package net.soltano.cc_rj45.aero;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Client-side cache of the link map.
 */
public class ClientBridgeState {
    private static volatile Map<BlockPos, Set<BlockPos>> bridgeLinks = Map.of();

    public static void update(Map<BlockPos, Set<BlockPos>> links) {
        // Deep copy into an unmodifiable snapshot
        Map<BlockPos, Set<BlockPos>> copy = new HashMap<>();
        for (var entry : links.entrySet()) {
            // Each set is copied and wrapped so later changes to the caller's map cannot reach the
            // snapshot.
            copy.put(entry.getKey(), Collections.unmodifiableSet(new HashSet<>(entry.getValue())));
        }
        bridgeLinks = Collections.unmodifiableMap(copy);
    }

    public static boolean hasLink(BlockPos pos) {
        return bridgeLinks.containsKey(pos);
    }

    public static Set<BlockPos> getLinksFor(BlockPos pos) {
        return bridgeLinks.getOrDefault(pos, Set.of());
    }

    public static Map<BlockPos, Set<BlockPos>> getAllLinks() {
        return bridgeLinks;
    }
}
