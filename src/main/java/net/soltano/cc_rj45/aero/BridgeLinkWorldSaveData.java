/*
 * Stores an undirected graph of block-position links for one server level as SavedData, so it is
 * written with the world and loaded on first access. Every mutator updates both endpoints' sets
 * and drops a set once it is empty, so a position is a key only while it has at least one link.
 * Mutations call setDirty so the data storage writes the changes back; save and load turn each
 * adjacency set into a long array of packed positions.
 */
package net.soltano.cc_rj45.aero;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class BridgeLinkWorldSaveData extends SavedData {
    private static final String ID = "ccrj45_bridge_links";

    /**
     * Adjacency map from a position to the positions linked to it; addLink and removeLink keep it
     * symmetric.
     */
    private final Map<BlockPos, Set<BlockPos>> links = new HashMap<>();

    /**
     * Returns the level's instance, loading it from the "ccrj45_bridge_links" save or creating an
     * empty one on the first call; later calls return the same object.
     */
    public static BridgeLinkWorldSaveData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(
                        BridgeLinkWorldSaveData::new,
                        BridgeLinkWorldSaveData::load
                ),
                ID
        );
    }

    /** Adds the two-way link A <-> B. */
    public void addLink(BlockPos a, BlockPos b) {
        // Adding an existing link only re-adds to sets, so it changes nothing; a equal to b puts
        // the position in its own set.
        links.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        links.computeIfAbsent(b, k -> new HashSet<>()).add(a);
        setDirty();
    }

    /** Removes the two-way link A <-> B. */
    public void removeLink(BlockPos a, BlockPos b) {
        Set<BlockPos> fromA = links.get(a);
        if (fromA != null) {
            fromA.remove(b);
            // Dropping empty sets keeps hasAnyLink correct, since it checks only whether the key
            // exists.
            if (fromA.isEmpty()) links.remove(a);
        }
        Set<BlockPos> fromB = links.get(b);
        if (fromB != null) {
            fromB.remove(a);
            if (fromB.isEmpty()) links.remove(b);
        }
        setDirty();
    }

    /** All positions linked to this one. */
    public Set<BlockPos> getLinksFor(BlockPos pos) {
        // Returns the live internal set when linked, otherwise an immutable empty set.
        return links.getOrDefault(pos, Set.of());
    }

    /** Whether A and B are linked. */
    public boolean isLinked(BlockPos a, BlockPos b) {
        Set<BlockPos> fromA = links.get(a);
        return fromA != null && fromA.contains(b);
    }

    public boolean hasAnyLink(BlockPos pos) {
        return links.containsKey(pos);
    }

    /** A snapshot of the whole link map. */
    public Map<BlockPos, Set<BlockPos>> getAll() {
        // Map.copyOf copies only the outer map; the sets inside are the same live objects used
        // here.
        return Map.copyOf(links);
    }

    /** Removes every link of a removed block. */
    public void removeAllLinks(BlockPos pos) {
        // Removes pos's own set, then takes pos out of each neighbour's set, dropping neighbours
        // left empty; nothing is marked dirty when pos had no links.
        Set<BlockPos> linked = links.remove(pos);
        if (linked != null) {
            for (BlockPos other : linked) {
                Set<BlockPos> fromOther = links.get(other);
                if (fromOther != null) {
                    fromOther.remove(pos);
                    if (fromOther.isEmpty()) links.remove(other);
                }
            }
            setDirty();
        }
    }

    // ---- NBT ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag data = new CompoundTag();
        int idx = 0;
        for (var entry : links.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putLong("pos", entry.getKey().asLong());
            long[] arr = entry.getValue().stream().mapToLong(BlockPos::asLong).toArray();
            entryTag.put("linked", new LongArrayTag(arr));
            // Keys are just running indices "0", "1", and so on; load ignores them and reads the
            // position stored in each entry.
            data.put(String.valueOf(idx++), entryTag);
        }
        tag.put("links", data);
        return tag;
    }

    public static BridgeLinkWorldSaveData load(CompoundTag tag, HolderLookup.Provider registries) {
        BridgeLinkWorldSaveData data = new BridgeLinkWorldSaveData();
        CompoundTag linksTag = tag.getCompound("links");
        for (String key : linksTag.getAllKeys()) {
            CompoundTag entry = linksTag.getCompound(key);
            BlockPos pos = BlockPos.of(entry.getLong("pos"));
            long[] linked = entry.getLongArray("linked");
            Set<BlockPos> linkedSet = new HashSet<>();
            for (long l : linked) {
                linkedSet.add(BlockPos.of(l));
            }
            // Both endpoints have their own entry, so each direction of a link is restored from
            // its own saved set.
            data.links.put(pos, linkedSet);
        }
        return data;
    }
}
