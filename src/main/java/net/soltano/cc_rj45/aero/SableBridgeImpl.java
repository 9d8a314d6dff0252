/*
 * Implements the SableBridge operations on top of the Sable sub-level API: it finds which
 * sub-level holds a block or block entity, projects sub-level-local positions into root-world
 * coordinates, and resolves cable link endpoints given as dimension plus optional sub-level UUID.
 * Projection uses the client render pose when a ClientSubLevelAccess is present and the per-tick
 * projectOut otherwise. onConnectorBeforeMove and onConnectorAfterMove must bracket a connector
 * move. The first marks the source position in migratingPositions and rewrites the link records on
 * both ends. The second clears the mark, then refreshes and syncs the moved connector and its
 * peers.
 */
package net.soltano.cc_rj45.aero;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import net.soltano.cc_rj45.util.CableLink;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class SableBridgeImpl implements SableBridge
{
	@Override
	public boolean isAvailable() { return true; }

	@Override
	public UUID getContainingUUID(Level level, BlockPos pos)
	{
		SubLevelAccess access = SableCompanion.INSTANCE.getContaining(level, pos);
		// Null means the position lies in no sub-level, which callers read as the plain root
		// world.
		return access != null ? access.getUniqueId() : null;
	}

	@Override
	public UUID getContainingUUID(BlockEntity be)
	{
		SubLevelAccess access = SableCompanion.INSTANCE.getContaining(be);
		return access != null ? access.getUniqueId() : null;
	}

	@Override
	public Vec3 projectOut(Level level, Vec3 localPos)
	{
		return SableCompanion.INSTANCE.projectOutOfSubLevel(level, localPos);
	}

	@Override
	public Vec3 projectOutInterpolated(Level level, Vec3 localPos, float partialTick)
	{
		// Only a client access exposes renderPose, so partialTick has an effect only there; in
		// every other case it is ignored and the per-tick projection is used.
		SubLevelAccess access = SableCompanion.INSTANCE.getContaining(level, localPos);
		if (access instanceof ClientSubLevelAccess clientAccess)
		{
			return clientAccess.renderPose(partialTick).transformPosition(localPos);
		}
		return projectOut(level, localPos);
	}

	@Override
	public Vec3 getGlobalPos(Level level, BlockPos pos)
	{
		// Projects the block centre, so pos (1,2,3) is projected from (1.5,2.5,3.5).
		return projectOut(level, Vec3.atCenterOf(pos));
	}

	@Override
	public BlockEntity findBlockEntity(ServerLevel rootLevel, ResourceLocation dimension, UUID subLevelId, BlockPos pos)
	{
		// rootLevel is used only to reach the server; the lookup happens in the level named by
		// dimension. A null subLevelId means a plain world position, and any failed step returns
		// null.
		ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, dimension);
		ServerLevel targetLevel = rootLevel.getServer().getLevel(dimensionKey);
		if (targetLevel == null) return null;

		if (subLevelId != null)
		{
			ServerSubLevelContainer container = SubLevelContainer.getContainer(targetLevel);
			if (container == null) return null;
			SubLevel sub = container.getSubLevel(subLevelId);
			if (sub == null) return null;
			return sub.getLevel().getBlockEntity(pos);
		}
		else
		{
			return targetLevel.getBlockEntity(pos);
		}
	}

	@Override
	public Vec3 getLinkGlobalPos(MinecraftServer server, ResourceLocation dimension, UUID subLevelId, BlockPos pos)
	{
		ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, dimension);
		ServerLevel rootLevel = server.getLevel(dimensionKey);
		// Each failed lookup falls back to the unprojected block centre, so this never returns
		// null.
		if (rootLevel == null) return Vec3.atCenterOf(pos);

		if (subLevelId != null)
		{
			ServerSubLevelContainer container = SubLevelContainer.getContainer(rootLevel);
			if (container == null) return Vec3.atCenterOf(pos);
			SubLevel sub = container.getSubLevel(subLevelId);
			if (sub == null) return Vec3.atCenterOf(pos);
			return projectOut(sub.getLevel(), Vec3.atCenterOf(pos));
		}
		else
		{
			return Vec3.atCenterOf(pos);
		}
	}

	@Override
	public boolean isInSubLevel(Level level, BlockPos pos)
	{
		SubLevelAccess access = SableCompanion.INSTANCE.getContaining(level, pos);
		return access != null;
	}

	@Override
	public Level getSubLevelLevel(Level anyLevel, UUID subUUID)
	{
		SubLevelContainer container = SubLevelContainer.getContainer(anyLevel);
		if (container == null) return null;
		SubLevel sub = container.getSubLevel(subUUID);
		return sub != null ? sub.getLevel() : null;
	}

	@Override
	public boolean isRootLevel(Level level)
	{
		// A level counts as root exactly when it owns a sub-level container.
		return SubLevelContainer.getContainer(level) != null;
	}

	@Override
	public Vec3 projectOutFromBE(BlockEntity be, Vec3 localPos, float partialTick)
	{
		SubLevelAccess access = SableCompanion.INSTANCE.getContaining(be);
		if (access instanceof ClientSubLevelAccess clientAccess)
		{
			return clientAccess.renderPose(partialTick).transformPosition(localPos);
		}
		// Tries the block entity's own containing sub-level first, then falls back to a
		// position-based lookup in its level.
		return projectOutInterpolated(be.getLevel(), localPos, partialTick);
	}

	@Override
	public Vec3 projectOutAt(Level rootLevel, UUID subUUID, Vec3 localPos, float partialTick) 
	{
		SubLevelContainer container = SubLevelContainer.getContainer(rootLevel);
		// A missing container or sub-level returns localPos unprojected.
		if (container == null) return localPos;
		
		SubLevel sub = container.getSubLevel(subUUID);
		if (sub == null) return localPos;
		
		if (sub instanceof ClientSubLevelAccess clientSub) 
		{
			// Client: interpolate with renderPose
			return clientSub.renderPose(partialTick).transformPosition(localPos);
		}
		// Server: fall back to the per-tick projection
		return projectOut(sub.getLevel(), localPos);
	}

	// ==================== Connector Migration Handling ====================

	private final Set<BlockPos> migratingPositions = 
		ConcurrentHashMap.newKeySet();

	/**
	 * A source position stays in the set from onConnectorBeforeMove until onConnectorAfterMove
	 * removes it.
	 */
	@Override
	public boolean isMigrating(BlockPos pos) 
	{
		return migratingPositions.contains(pos);
	}

	@Override
	public void onConnectorBeforeMove(
		ServerLevel sourceLevel, ServerLevel targetLevel,
		BlockPos sourcePos, BlockPos targetPos) 
	{
		// The position is marked before the block entity check, and after-move removes it
		// unconditionally, so add and remove stay paired.
		migratingPositions.add(sourcePos);
		BlockEntity sourceBe = sourceLevel.getBlockEntity(sourcePos);
		if (!(sourceBe instanceof NetCableConnectorBlockEntity connector)) return;

		UUID sourceSubUUID = getContainingUUID(sourceLevel, sourcePos);
		UUID targetSubUUID = getContainingUUID(targetLevel, targetPos);
		ResourceLocation sourceDim = sourceLevel.dimension().location();
		ResourceLocation targetDim = targetLevel.dimension().location();

		// The loop calls replaceLink on this connector, so it iterates over a copy of the links.
		Set<CableLink> currentLinks = new HashSet<>(connector.getLinks());
		for (CableLink link : currentLinks) 
		{
			BlockEntity otherBe = findBlockEntity(sourceLevel, link.dimension(), link.subLevel(), link.pos());
			// Peers that cannot be found or are not connectors are skipped, and their links are
			// left unchanged.
			if (!(otherBe instanceof NetCableConnectorBlockEntity otherConnector)) continue;

			UUID otherSubUUID = link.subLevel();
			// Objects.equals treats two nulls as equal, so two connectors in the root world also
			// count as intra-ship.
			boolean isIntraShip = Objects.equals(sourceSubUUID, otherSubUUID);

			if (isIntraShip) // The relative offset within one ship is unchanged; both ends are updated together
			{
				// Predicts where the peer lands by keeping its offset from the source. Example:
				// source (10,64,10) and peer (12,64,10) give offset (2,0,0), so for target
				// (100,70,5) the peer is expected at (102,70,5).
				BlockPos offset = otherConnector.getBlockPos().subtract(sourcePos);
				BlockPos expectedOtherTargetPos = targetPos.offset(offset.getX(), offset.getY(), offset.getZ());

				CableLink oldLinkOnOther = new CableLink(sourceDim, sourceSubUUID, sourcePos);
				// The peer may have stored this end with or without the sub-level UUID, so both
				// forms are tried and the first match is replaced.
				CableLink oldLinkOnOtherNullSub = new CableLink(sourceDim, null, sourcePos);
				CableLink newLinkOnOther = new CableLink(targetDim, targetSubUUID, targetPos);

				if (otherConnector.isLinkedTo(oldLinkOnOther)) 
				{
					otherConnector.replaceLink(oldLinkOnOther, newLinkOnOther);
				} 
				else if (otherConnector.isLinkedTo(oldLinkOnOtherNullSub)) 
				{
					otherConnector.replaceLink(oldLinkOnOtherNullSub, newLinkOnOther);
				}

				CableLink newLinkOnSelf;
				// If the connector moves into a sub-level while its link named the root world, or
				// moves out of a sub-level into the root, it points at the peer's current position
				// with no sub-level. Otherwise it points at the predicted peer position inside the
				// target sub-level.
				if (targetSubUUID != null && otherSubUUID == null)
				{
					newLinkOnSelf = new CableLink(sourceDim, null, otherConnector.getBlockPos());
				}
				else if (targetSubUUID == null && sourceSubUUID != null)
				{
					newLinkOnSelf = new CableLink(targetDim, null, otherConnector.getBlockPos());
				}
				else
				{
					newLinkOnSelf = new CableLink(link.dimension(), targetSubUUID, expectedOtherTargetPos);
				}
				connector.replaceLink(link, newLinkOnSelf);
			} 
			else 
			{
				CableLink oldLinkOnOther = new CableLink(sourceDim, sourceSubUUID, sourcePos);
				CableLink oldLinkOnOtherNullSub = new CableLink(sourceDim, null, sourcePos);
				
				// When both ends now share a sub-level, or both sit in the root, the sub-level
				// UUID is dropped (null) from both links.
				boolean nowSameLevel = Objects.equals(targetSubUUID, otherSubUUID);
				CableLink newLinkOnOther = new CableLink(targetDim, nowSameLevel ? null : targetSubUUID, targetPos);

				if (otherConnector.isLinkedTo(oldLinkOnOther)) 
				{
					otherConnector.replaceLink(oldLinkOnOther, newLinkOnOther);
				} 
				else if (otherConnector.isLinkedTo(oldLinkOnOtherNullSub)) 
				{
					otherConnector.replaceLink(oldLinkOnOtherNullSub, newLinkOnOther);
				}

				// The peer does not move, so its dimension and position are kept; only the
				// sub-level field may be cleared.
				CableLink newLinkOnSelf = new CableLink(link.dimension(), nowSameLevel ? null : link.subLevel(), link.pos());
				connector.replaceLink(link, newLinkOnSelf);
			}
		}
	}

	@Override
	public void onConnectorAfterMove(
			ServerLevel sourceLevel, ServerLevel targetLevel,
			BlockPos sourcePos, BlockPos targetPos) 
	{
		migratingPositions.remove(sourcePos);
		BlockEntity newBe = targetLevel.getBlockEntity(targetPos);
		if (!(newBe instanceof NetCableConnectorBlockEntity newConnector)) return;

		// Peers are found through the rewritten links, searched from targetLevel.
		newConnector.refreshNetworkConnections();
		newConnector.sync();
		for (CableLink link : newConnector.getLinks()) 
		{
			BlockEntity otherBe = findBlockEntity(targetLevel, link.dimension(), link.subLevel(), link.pos());
			if (otherBe instanceof NetCableConnectorBlockEntity otherConnector) 
			{
				otherConnector.refreshNetworkConnections();
				otherConnector.sync();
			}
		}

		// Networks are refreshed at both the new and the old position, so both sides of the move
		// are updated.
		NetCableConnectorBlockEntity.refreshConnectedNetwork(targetLevel, targetPos);
		NetCableConnectorBlockEntity.refreshConnectedNetwork(sourceLevel, sourcePos);
	}
}
