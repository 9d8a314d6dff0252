// Stand-in for Minecraft's BlockEntity, with NeoForge's additions (see README).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = blockState;
    }

    @Nullable public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState blockState) { this.blockState = blockState; }
    public BlockEntityType<?> getType() { return type; }

    /** Chunks are not saved by the stand-in, so there is nothing to mark. */
    public void setChanged() {}

    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void onLoad() {}

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    /**
     * Only loadAdditional runs here, where the game also reads the item components saved in the
     * tag.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).toString());
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
        BlockEntity be = type == null ? null : type.create(pos, state);
        // A load that throws propagates here, where the game logs it and returns null.
        if (be != null) be.loadWithComponents(tag, registries);
        return be;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    /** NeoForge's client-side handler of the update packet. */
    public void onDataPacket(ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        if (!packet.getTag().isEmpty()) loadWithComponents(packet.getTag(), registries);
    }
}
