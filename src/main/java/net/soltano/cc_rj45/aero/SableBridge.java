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
    Vec3 projectOut(Level level, Vec3 localPos);

    /** Проецирует позицию из под-мира наружу с интерполяцией по partialTicks. */
    Vec3 projectOutInterpolated(Level level, Vec3 localPos, float partialTick);

    /** Глобальная позиция блока. */
    Vec3 getGlobalPos(Level level, BlockPos pos);

    /**
     * Найти BlockEntity по (dimension, subLevelUUID, pos).
     */
    @Nullable
    BlockEntity findBlockEntity(ServerLevel rootLevel, ResourceLocation dimension,
                                 @Nullable UUID subLevelId, BlockPos pos);

    /**
     * Глобальная позиция для связи (dim, subLevelUUID, pos).
     */
    Vec3 getLinkGlobalPos(MinecraftServer server, ResourceLocation dimension,
                           @Nullable UUID subLevelId, BlockPos pos);

    /** Проверить, находится ли pos в под-мире. */
    boolean isInSubLevel(Level level, BlockPos pos);

    /** Level под-мира по UUID. */
    @Nullable
    Level getSubLevelLevel(Level anyLevel, UUID subUUID);

    /** Проецирует позицию из под-мира с заданным UUID наружу. */
    Vec3 projectOutAt(Level rootLevel, UUID subUUID, Vec3 localPos, float partialTick);

    /** Проверить, является ли уровень основным (не sub-level). */
    boolean isRootLevel(Level level);

    /** Проецирует позицию наружу относительно под-мира, содержащего BlockEntity. */
    Vec3 projectOutFromBE(BlockEntity be, Vec3 localPos, float partialTick);

    /** Вызывается перед перемещением connector блока между уровнями. */
    void onConnectorBeforeMove(ServerLevel sourceLevel, ServerLevel targetLevel, BlockPos sourcePos, BlockPos targetPos);

    /** Вызывается после перемещения connector блока между уровнями. */
    void onConnectorAfterMove(ServerLevel sourceLevel, ServerLevel targetLevel, BlockPos sourcePos, BlockPos targetPos);

    /** Мигрирует ли сейчас connector блок. */
    boolean isMigrating(BlockPos pos);
}
