// Stand-in for Minecraft's Level: blocks, block entities and entities of one dimension (see README).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Nullable public MinecraftServer getServer() { return null; }
    /**
     * This gives an empty registry access, not the level's registries as the game does.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    @Override public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public List<BlockEntity> getBlockEntities() { return new ArrayList<>(blockEntities.values()); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0));
    }

    /** Flags as the game's: 1 updates neighbours, 2 sends the change to clients, 64 marks a move. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        boolean moving = (flags & 64) != 0;
        if (state.isAir()) states.remove(pos); else states.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        if (!old.is(state.getBlock())) removeBlockEntity(pos);
        BlockEntity be = blockEntities.get(pos);
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock entityBlock) setBlockEntity(entityBlock.newBlockEntity(pos, state));
        blockChanged(pos, state);
        if (!isClientSide) state.onPlace(this, pos, old, moving);
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & 1) != 0 && !isClientSide) {
            // Neighbours are told in Direction.values() order, not in the game's west, east, down,
            // up, north, south order, and no shape updates run.
            for (Direction side : Direction.values()) {
                BlockPos neighbor = pos.relative(side);
                getBlockState(neighbor).handleNeighborChanged(this, neighbor, state.getBlock(), pos, moving);
            }
        }
        return true;
    }

    /** Called after a block changed, before its onPlace; the server level mirrors it to its client level. */
    protected void blockChanged(BlockPos pos, BlockState state) {}

    /** Adds a block entity as a loaded chunk does, then runs its onLoad as NeoForge does. */
    public void setBlockEntity(BlockEntity be) {
        removeBlockEntity(be.getBlockPos());
        be.setLevel(this);
        blockEntities.put(be.getBlockPos(), be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /**
     * The body is empty, so nothing reaches clients, where the game's server level sends the
     * change to watching players.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** The stand-in keeps no capability caches, so there is nothing to invalidate. */
    public void invalidateCapabilities(BlockPos pos) {}

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return getCapability(capability, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state, @Nullable BlockEntity be, @Nullable C context) {
        return capability.getCapability(this, pos, state, be, context);
    }

    /** No lighting engine in the stand-in: full sky light, no block light. */
    public int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY ? 15 : 0; }

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }
    public List<Entity> getAllEntities() { return new ArrayList<>(entities); }

    /** Unloads every block entity, as closing the level does. */
    public void unloadAll() {
        for (BlockPos pos : new ArrayList<>(blockEntities.keySet())) removeBlockEntity(pos);
    }
}
