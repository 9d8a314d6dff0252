package net.soltano.cc_rj45.aero;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Bridge to the sub-level system.
 */
public interface SableBridge {

    /** Whether the sub-level system is available. */
    boolean isAvailable();

    /** UUID of the sub-level that contains the position, or null. */
    @Nullable
    UUID getContainingUUID(Level level, BlockPos pos);

    /** UUID of the sub-level that contains the block entity, or null. */
    @Nullable
    UUID getContainingUUID(BlockEntity be);

    /** Projects a position out of its sub-level into the world. */
    Vec3 projectOut(Level level, Vec3 localPos);

    /** Projects a position out of its sub-level, interpolated by partialTick. */
    Vec3 projectOutInterpolated(Level level, Vec3 localPos, float partialTick);

    /** Global position of a block. */
    Vec3 getGlobalPos(Level level, BlockPos pos);

    /**
     * Finds the block entity at (dimension, subLevelId, pos).
     */
    @Nullable
    BlockEntity findBlockEntity(ServerLevel rootLevel, ResourceLocation dimension,
                                 @Nullable UUID subLevelId, BlockPos pos);

    /**
     * Global position of a link end (dimension, subLevelId, pos).
     */
    Vec3 getLinkGlobalPos(MinecraftServer server, ResourceLocation dimension,
                           @Nullable UUID subLevelId, BlockPos pos);

    /** Whether pos lies in a sub-level. */
    boolean isInSubLevel(Level level, BlockPos pos);

    /** The level of the sub-level with this UUID. */
    @Nullable
    Level getSubLevelLevel(Level anyLevel, UUID subUUID);

    /** Projects a position out of the sub-level with the given UUID. */
    Vec3 projectOutAt(Level rootLevel, UUID subUUID, Vec3 localPos, float partialTick);

    /** Whether the level is a root level (not a sub-level). */
    boolean isRootLevel(Level level);

    /** Projects a position out of the sub-level that contains the block entity. */
    Vec3 projectOutFromBE(BlockEntity be, Vec3 localPos, float partialTick);

    /** Called before a connector block moves between levels. */
    void onConnectorBeforeMove(ServerLevel sourceLevel, ServerLevel targetLevel, BlockPos sourcePos, BlockPos targetPos);

    /** Called after a connector block moved between levels. */
    void onConnectorAfterMove(ServerLevel sourceLevel, ServerLevel targetLevel, BlockPos sourcePos, BlockPos targetPos);

    /** Whether a connector block at this position is being moved. */
    boolean isMigrating(BlockPos pos);
}
