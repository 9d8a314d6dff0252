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
 * Мост к подсистеме под-миров.
 */
public interface SableBridge {

    /** Доступна ли подсистема. */
    boolean isAvailable();

    /** UUID под-мира, содержащего позицию, или null. */
    @Nullable
    UUID getContainingUUID(Level level, BlockPos pos);

    /** UUID под-мира, содержащего BlockEntity, или null. */
    @Nullable
    UUID getContainingUUID(BlockEntity be);

    /** Проецирует позицию из под-мира наружу. */
    Vec3 projectOut(Level level, Vec3 tickPos);

    /** Проецирует позицию из под-мира наружу с интерполяцией по partialTicks. */
    Vec3 projectOutInterpolated(Level level, Vec3 tickPos, float partialTicks);

    /** Глобальная позиция блока. */
    Vec3 getGlobalPos(Level level, BlockPos pos);

    /**
     * Найти BlockEntity по (dimension, subLevelUUID, pos).
     */
    @Nullable
    BlockEntity findBlockEntity(ServerLevel serverLevel, ResourceLocation dim,
                                 @Nullable UUID subLevelUUID, BlockPos pos);

    /**
     * Глобальная позиция для связи (dim, subLevelUUID, pos).
     */
    Vec3 getLinkGlobalPos(MinecraftServer server, ResourceLocation dim,
                           @Nullable UUID subLevelUUID, BlockPos pos);

    /** Проверить, находится ли pos в под-мире. */
    boolean isInSubLevel(Level level, BlockPos pos);

    /** Level под-мира по UUID. */
    @Nullable
    Level getSubLevelLevel(Level level, UUID subLevelUUID);

    /** Проецирует позицию из под-мира с заданным UUID наружу. */
    Vec3 projectOutAt(Level level, UUID subLevelUUID, Vec3 pos, float partialTicks);

    /** Проверить, является ли уровень основным (не sub-level). */
    boolean isRootLevel(Level level);

    /** Проецирует позицию наружу относительно под-мира, содержащего BlockEntity. */
    Vec3 projectOutFromBE(BlockEntity be, Vec3 globalPos, float partialTicks);

    /** Вызывается перед перемещением connector блока между уровнями. */
    void onConnectorBeforeMove(ServerLevel fromSub, ServerLevel toSub, BlockPos fromBlock, BlockPos toBlock);

    /** Вызывается после перемещения connector блока между уровнями. */
    void onConnectorAfterMove(ServerLevel fromSub, ServerLevel toSub, BlockPos fromBlock, BlockPos toBlock);

    /** Мигрирует ли сейчас connector блок. */
    boolean isMigrating(BlockPos pos);
}
