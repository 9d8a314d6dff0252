/*
 * Static entry point for the mod's sub-level operations. Each public method goes through
 * getBridge, which on first use tries to load SableBridgeImpl reflectively. If loading fails, it
 * keeps NOOP, a bridge that treats every level as root and passes positions through unchanged. The
 * outcome of that one attempt is cached in available, so later calls never retry. Callers that
 * move connectors must call onConnectorBeforeMove while the block is still at its source and
 * onConnectorAfterMove once it exists at the target.
 */
package net.soltano.cc_rj45.aero;

import java.util.UUID;

import javax.annotation.Nullable;

import net.soltano.cc_rj45.CCRJ45;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Static facade for Sable integration.
 *
 * <p>Dynamically loads {@link SableBridgeImpl} at runtime so that Sable
 * classes are never touched unless Sable is actually installed.
 */
public class SableHelper
{
	/**
	 * This must match the implementation's fully qualified name; a mismatch fails into NOOP and is
	 * logged only at debug level.
	 */
	private static final String BRIDGE_IMPL = "net.soltano.cc_rj45.aero.SableBridgeImpl";

	/**
	 * Behaves as if no sub-levels exist: UUIDs are null, projections return their input, and the
	 * move hooks do nothing.
	 */
	private static final SableBridge NOOP = new SableBridge()
	{
		@Override public boolean isAvailable() { return false; }
		@Nullable @Override public UUID getContainingUUID(Level level, BlockPos pos) { return null; }
		@Nullable @Override public UUID getContainingUUID(BlockEntity be) { return null; }
		@Override public Vec3 projectOut(Level level, Vec3 localPos) { return localPos; }
		@Override public Vec3 projectOutInterpolated(Level level, Vec3 localPos, float partialTick) { return localPos; }
		@Override public Vec3 getGlobalPos(Level level, BlockPos pos) { return Vec3.atCenterOf(pos); }
		@Nullable @Override public BlockEntity findBlockEntity(ServerLevel rootLevel, ResourceLocation dimension, @Nullable UUID subLevelId, BlockPos pos)
		{
			// A sub-level endpoint cannot be resolved without Sable, so it yields null; root-world
			// endpoints use the same dimension lookup as the real bridge.
			if (subLevelId != null) return null;
			ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, dimension);
			ServerLevel targetLevel = rootLevel.getServer().getLevel(dimensionKey);
			return targetLevel != null ? targetLevel.getBlockEntity(pos) : null;
		}
		@Override public Vec3 getLinkGlobalPos(MinecraftServer server, ResourceLocation dimension, @Nullable UUID subLevelId, BlockPos pos)
		{
			return Vec3.atCenterOf(pos);
		}
		@Override public boolean isInSubLevel(Level level, BlockPos pos) { return false; }
		@Nullable @Override public Level getSubLevelLevel(Level anyLevel, UUID subUUID) { return null; }
		@Override public Vec3 projectOutAt(Level rootLevel, UUID subUUID, Vec3 localPos, float partialTick) { return localPos; }
		@Override public boolean isRootLevel(Level level) { return true; }
		@Override public Vec3 projectOutFromBE(BlockEntity be, Vec3 localPos, float partialTick) { return localPos; }
		@Override public void onConnectorBeforeMove(ServerLevel sourceLevel, ServerLevel targetLevel,BlockPos sourcePos, BlockPos targetPos) {}
		@Override public void onConnectorAfterMove(ServerLevel sourceLevel, ServerLevel targetLevel, BlockPos sourcePos, BlockPos targetPos) {}
		@Override public boolean isMigrating(BlockPos pos) { return false; }
	};

	/**
	 * Replaced only when the implementation loads successfully.
	 */
	private static SableBridge bridge = NOOP;
	/**
	 * null means loading has not been attempted yet; true or false records the one attempt.
	 */
	private static Boolean available;

	// ==================== Lifecycle ====================

	private static SableBridge getBridge()
	{
		// Calling this first makes sure bridge has been swapped before it is read.
		isAvailable(); // triggers lazy init
		return bridge;
	}

	public static boolean isAvailable()
	{
		if (available != null) return available;
		try
		{
			// Throwable is caught because missing Sable classes can surface as linkage Errors, not
			// only as exceptions.
			Class<?> implClass = Class.forName(BRIDGE_IMPL);
			// If construction throws, the assignment never happens and bridge stays NOOP.
			bridge = (SableBridge) implClass.getDeclaredConstructor().newInstance();
			available = true;
			CCRJ45.LOGGER.info("Sable mod detected, sublevel cable linking enabled");
		}
		catch (Throwable t)
		{
			available = false;
			CCRJ45.LOGGER.debug("Sable mod not available: {}", t.getMessage());
		}
		return available;
	}

	// ==================== Delegating methods ====================

	@Nullable
	public static UUID getContainingUUID(Level level, BlockPos pos) { return getBridge().getContainingUUID(level, pos); }

	@Nullable
	public static UUID getContainingUUID(BlockEntity be) { return getBridge().getContainingUUID(be); }

	public static Vec3 projectOut(Level level, Vec3 localPos)
	{ return getBridge().projectOut(level, localPos); }

	public static Vec3 projectOutInterpolated(Level level, Vec3 localPos, float partialTick)
	{ return getBridge().projectOutInterpolated(level, localPos, partialTick); }

	public static Vec3 getGlobalPos(Level level, BlockPos pos)
	{ return getBridge().getGlobalPos(level, pos); }

	@Nullable
	public static BlockEntity findBlockEntity(ServerLevel rootLevel, ResourceLocation dimension, @Nullable UUID subLevelId, BlockPos pos)
	{ return getBridge().findBlockEntity(rootLevel, dimension, subLevelId, pos); }

	public static Vec3 getLinkGlobalPos(MinecraftServer server, ResourceLocation dimension, @Nullable UUID subLevelId, BlockPos pos)
	{ return getBridge().getLinkGlobalPos(server, dimension, subLevelId, pos); }

	public static boolean isInSubLevel(Level level, BlockPos pos)
	{ return getBridge().isInSubLevel(level, pos); }

	@Nullable
	public static Level getSubLevelLevel(Level anyLevel, UUID subUUID)
	{ return getBridge().getSubLevelLevel(anyLevel, subUUID); }

	public static Vec3 projectOutAt(Level rootLevel, UUID subUUID, Vec3 localPos, float partialTick)
	{ return getBridge().projectOutAt(rootLevel, subUUID, localPos, partialTick); }

	public static boolean isRootLevel(Level level)
	{ return getBridge().isRootLevel(level); }

	public static Vec3 projectOutFromBE(BlockEntity be, Vec3 localPos, float partialTick)
	{ return getBridge().projectOutFromBE(be, localPos, partialTick); }

	/**
	 * The implementation reads the connector at sourcePos in sourceLevel, so this must run before
	 * the block leaves that position.
	 */
	public static void onConnectorBeforeMove(
		ServerLevel sourceLevel, ServerLevel targetLevel,
		BlockPos sourcePos, BlockPos targetPos)
	{
		getBridge().onConnectorBeforeMove(sourceLevel, targetLevel, sourcePos, targetPos);
	}

	/**
	 * Clears the migrating mark set by onConnectorBeforeMove; it expects the connector to already
	 * exist at targetPos.
	 */
	public static void onConnectorAfterMove(
		ServerLevel sourceLevel, ServerLevel targetLevel,
		BlockPos sourcePos, BlockPos targetPos)
	{
		getBridge().onConnectorAfterMove(sourceLevel, targetLevel, sourcePos, targetPos);
	}

	/** Whether a connector block at this position is being moved. */
	public static boolean isMigrating(BlockPos pos) { return getBridge().isMigrating(pos);}
}
