/*
 * Provides a ComputerCraft wired network element for a block entity, keeping one instance per
 * level and position in a static concurrent cache. getOrCreate reuses a cached element while its
 * block entity is alive, otherwise builds a new one with a fresh wired node, or drops the entry
 * when no live block entity is at that position. The block entity is held weakly so the cache does
 * not keep it alive; invalidate and invalidateLevel clear entries when blocks or levels go away.
 */
package net.soltano.cc_rj45.aero;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.network.wired.WiredElement;
import dan200.computercraft.api.network.wired.WiredNode;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Virtual WiredElement for a block, created lazily and cached by (level, position).
 */
public class BridgeWiredElement implements WiredElement {
    private static final Map<CacheKey, BridgeWiredElement> CACHE = new ConcurrentHashMap<>();

    private final WeakReference<BlockEntity> anchorRef;
    private final WiredNode node;
    private final Vec3 pos;

    private BridgeWiredElement(BlockEntity anchor) {
        this.anchorRef = new WeakReference<>(anchor);
        this.node = ComputerCraftAPI.createWiredNodeForElement(this);
        // Position is fixed at construction to the block centre, e.g. block (1, 64, -3) gives
        // (1.5, 64.5, -2.5).
        this.pos = Vec3.atCenterOf(anchor.getBlockPos());
    }

    /** Gets or creates the WiredElement for the given anchor block entity. */
    public static BridgeWiredElement getOrCreate(BlockEntity anchor) {
        CacheKey key = new CacheKey(anchor.getLevel(), anchor.getBlockPos());
        // compute runs the function atomically per key; returning null removes the mapping, so the
        // caller then receives null.
        return CACHE.compute(key, (k, existing) -> {
            if (existing != null && existing.isValid()) {
                return existing;
            }
            // Looks the block entity up again in the level instead of trusting anchor, so a
            // removed anchor never gets a new element.
            BlockEntity be = anchor.getLevel().getBlockEntity(anchor.getBlockPos());
            if (be == null || be.isRemoved()) {
                return null;
            }
            return new BridgeWiredElement(be);
        });
    }

    /** Removes the element from the cache (the block was removed). */
    public static void invalidate(Level level, BlockPos pos) {
        CACHE.remove(new CacheKey(level, pos));
    }

    /** Removes every cached WiredElement of this level. */
    public static void invalidateLevel(Level level) {
        // Compares levels by reference, so entries of other levels stay cached.
        CACHE.keySet().removeIf(k -> k.level == level);
    }

    @Override
    public WiredNode getNode() { return node; }

    @Override
    public Level getLevel() {
        BlockEntity be = anchorRef.get();
        // Null once the block entity has been garbage-collected.
        return be != null ? be.getLevel() : null;
    }

    @Override
    public Vec3 getPosition() { return pos; }

    @Override
    public String getSenderID() {
        BlockEntity be = anchorRef.get();
        if (be != null) return "ccrj45:bridge:" + be.getBlockPos().toShortString();
        return "ccrj45:bridge:orphan";
    }

    public boolean isValid() {
        BlockEntity be = anchorRef.get();
        return be != null && !be.isRemoved();
    }

    private record CacheKey(Level level, BlockPos pos) {}
}
