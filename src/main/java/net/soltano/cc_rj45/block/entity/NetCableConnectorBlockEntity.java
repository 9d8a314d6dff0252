package net.soltano.cc_rj45.block.entity;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.network.wired.WiredElement;
import dan200.computercraft.api.network.wired.WiredElementCapability;
import dan200.computercraft.api.network.wired.WiredNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.soltano.cc_rj45.CCRJ45;
import net.soltano.cc_rj45.Config;
import net.soltano.cc_rj45.aero.BridgeWiredElement;
import net.soltano.cc_rj45.aero.SableHelper;
import net.soltano.cc_rj45.util.CableLink;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Core block entity for the net cable connector. Manages adjacent wired node connections
 * and manual linked cable connections across distances (up to
 * {@link Config#connectorMaxCableLength()} blocks, both endpoints must agree).
 * <p>
 * Each connector has up to 2 cable link slots and a cable colour for its linked positions.
 */
public class NetCableConnectorBlockEntity extends BlockEntity implements WiredElement {

    private static final String LINKS_SUB_TAG = "links_sub";

    /**
     * Legacy NBT key for storing linked positions as absolute longs.
     * Superseded by {@code links_v2} and kept only for migration.
     */
    private static final String LINKS_TAG = "links";

    /**
     * NBT key for storing linked positions as relative offsets.
     * Still written alongside {@code links_v2}; read only when {@code links_v2} is absent.
     */
    private static final String LINKS_REL_TAG = "links_rel";

    /**
     * Connectors are added in onLoad and removed in setRemoved. The concurrent set allows changes
     * while the set is being iterated.
     */
    public static final Set<NetCableConnectorBlockEntity> ALL_CONNECTORS = ConcurrentHashMap.newKeySet();

    /**
     * canCreateLinkTo limits this to getMaxConnections, but loading and replaceLink add links
     * without that check.
     */
    private final Set<CableLink> linkedConnectors = ConcurrentHashMap.newKeySet();
    /** Set when legacy links were read before the level was known; onLoad moves them to it. */
    private boolean legacyLinksNeedDimension;
    /**
     * These two sets record what this node connected to, so a refresh disconnects only the nodes
     * that vanished.
     */
    private final Set<WiredNode> adjacentNodes = new HashSet<>();
    private final Set<WiredNode> linkedNodes = new HashSet<>();
    private final WiredNode node;

    public NetCableConnectorBlockEntity(BlockPos pos, BlockState blockState) {
        this(CCRJ45.NET_CABLE_CONNECTOR_BE.get(), pos, blockState);
    }

    protected NetCableConnectorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        this.node = ComputerCraftAPI.createWiredNodeForElement(this);
    }


    /**
     * Creates a cable link from this connector to the connector at {@code pos} in the same dimension.
     * For cross-dimension links, use {@link #linkTo(CableLink)} directly.
     *
     * @param pos absolute position of the target connector in this dimension.
     * @return {@code true} if the link was created, {@code false} if it already exists
     *         or exceeds the maximum connection count or cable length.
     */
    public boolean linkTo(BlockPos pos) {
        // Without a level, the link is recorded under the overworld.
        ResourceLocation dim = level != null ? level.dimension().location() : ResourceLocation.parse("minecraft:overworld");
        return linkTo(new CableLink(dim, null, pos));
    }

    public boolean linkTo(CableLink link) {
        if (!canCreateLinkTo(link)) return false;
        boolean added = linkedConnectors.add(link);
        if (added) {
            connectLinkedConnector(link);
            sync();
        }
        return added;
    }

    public boolean isLinkedTo(BlockPos pos) {
        ResourceLocation dim = level != null ? level.dimension().location() : null;
        if (dim == null) return false;
        // This relies on CableLink equality. A stored link to the same position with a non-null
        // sub-level does not match.
        return linkedConnectors.contains(new CableLink(dim, null, pos));
    }

    public boolean isLinkedTo(CableLink link) {
        return linkedConnectors.contains(link);
    }

    public int getConnectionCount() {
        return linkedConnectors.size();
    }

    /** Cable connector supports 2 links */
    public int getMaxConnections() {
        return 2;
    }

    public int getMaxLinkDistance() {
        return Config.connectorMaxCableLength();
    }

    public boolean canLinkToConnector(NetCableConnectorBlockEntity other) {
        // Squared distances avoid a square root. Casting to double before multiplying keeps a
        // large config value from overflowing int. With a limit of 32, the limit squared is 1024,
        // so a target at offset (20, 0, 24) (squared distance 976) is in range.
        double ownMaxSqr = (double) this.getMaxLinkDistance() * this.getMaxLinkDistance();
        double otherMaxSqr = (double) other.getMaxLinkDistance() * other.getMaxLinkDistance();

        Vec3 myGlobal = this.getGlobalPos();
        Vec3 otherGlobal = other.getGlobalPos();
        double distanceSqr = myGlobal.distanceToSqr(otherGlobal);

        // Both endpoints' limits must hold, so the usable range is the smaller of the two.
        return distanceSqr <= ownMaxSqr && distanceSqr <= otherMaxSqr;
    }

    /**
     * Whether a new link can be created to the block at {@code pos} in the same dimension.
     * Respects {@link #getMaxConnections()} and {@link #getMaxLinkDistance()}.
     * For cross-dimension links, use {@link #canCreateLinkTo(CableLink)}.
     */
    public boolean canCreateLinkTo(BlockPos pos) {
        ResourceLocation dim = level != null ? level.dimension().location() : null;
        if (dim == null) return false;
        return canCreateLinkTo(new CableLink(dim, null, pos));
    }

    private boolean canCreateLinkTo(CableLink link) {
        if (isLinkedTo(link) || linkedConnectors.size() >= getMaxConnections())
            return false;

        // On the client, or when the target is not a loaded connector, this falls through to a
        // check against this connector's limit only.
        if (level instanceof ServerLevel serverLevel) {
            BlockEntity be;
            if (link.subLevel() == null) {
                be = serverLevel.getBlockEntity(link.pos());
            } else {
                be = SableHelper.findBlockEntity(serverLevel, link.dimension(), link.subLevel(), link.pos());
            }
            if (be instanceof NetCableConnectorBlockEntity otherConnector) {
                return this.canLinkToConnector(otherConnector);
            }
        }

        // Fallback: distance-only check
        double maxSqr = (double) this.getMaxLinkDistance() * this.getMaxLinkDistance();
        Vec3 myGlobal = this.getGlobalPos();
        Vec3 otherGlobal;
        if (link.subLevel() == null) {
            otherGlobal = SableHelper.getGlobalPos(level, link.pos());
        } else {
            otherGlobal = SableHelper.getLinkGlobalPos(
                    level != null ? level.getServer() : null,
                    link.dimension(), link.subLevel(), link.pos());
        }
        return myGlobal.distanceToSqr(otherGlobal) <= maxSqr;
    }

    /**
     * How far from the block centre the cable render endpoint sits.
     * Subclasses override to match their model's visual proportions.
     */
    public double getCablePortOffset() {
        // The value is 6.1/16 of a block.
        return 0.38125; // ~6/16
    }

    /** Thickness of the rendered cable in blocks. */
    public float getCableWidth() {
        return 0.08F;
    }

    /** Red component of the cable colour (0-255). */
    public int getCableColorR() {
        return 100;
    }

    /** Green component of the cable colour (0-255). */
    public int getCableColorG() {
        return 100;
    }

    /** Blue component of the cable colour (0-255). */
    public int getCableColorB() {
        return 100;
    }


    /**
     * Whether this block may connect at the given face.
     * <p>
     * Default: only the face that {@link #getPhysicalConnectionSide()} points to.
     * Override for multi-face blocks, but keep the bidirectional check in mind:
     * both sides must accept the same face for a connection to form.
     */
    public boolean isPhysicalSideAllowed(Direction side) {
        // A null side counts as allowed.
        if (side == null)
            return true;
        return side == getPhysicalConnectionSide();
    }

    /**
     * The direction this block uses for physical adjacency connections.
     * Defaults to the opposite of the {@link BlockStateProperties#FACING} property,
     * which points the face away from the wall/block it is mounted on.
     * Override for blocks with a different facing semantic.
     */
    protected Direction getPhysicalConnectionSide() {
        BlockState state = getBlockState();
        if (state.hasProperty(BlockStateProperties.FACING))
            return state.getValue(BlockStateProperties.FACING).getOpposite();

        return Direction.DOWN;
    }

    /**
     * Removes this connector's cable link to the connector at {@code pos}.
     *
     * @param pos absolute position of the connector to unlink.
     * @return {@code true} if the link existed (and was removed), {@code false} otherwise.
     */
    public boolean unlinkTo(BlockPos pos) {
        ResourceLocation dim = level != null ? level.dimension().location() : null;
        if (dim == null) return false;
        return unlinkTo(new CableLink(dim, null, pos));
    }

    public boolean unlinkTo(CableLink link) {
        boolean removed = linkedConnectors.remove(link);
        if (removed) {
            disconnectLinkedConnector(link);
            sync();
        }
        return removed;
    }

    /**
     * Returns a copy of all linked positions.
     */
    public Set<BlockPos> getLinkedPositions() {
        Set<BlockPos> result = new HashSet<>();
        for (CableLink link : linkedConnectors) {
            result.add(link.pos());
        }
        return result;
    }

    /** Returns the raw set of linked connector links (for detailed link info). */
    public Set<CableLink> getLinks() {
        // This is the live set, not a copy. Changes made through it skip sync and the wired-node
        // updates.
        return linkedConnectors;
    }

    /**
     * Returns the global (world-space) position of this connector, accounting for
     * Sable sub-levels. Without a level returns
     * {@link Vec3#atCenterOf(net.minecraft.core.Vec3i)} of the block position.
     */
    public Vec3 getGlobalPos() {
        if (level == null) return Vec3.atCenterOf(worldPosition);
        return SableHelper.getGlobalPos(level, worldPosition);
    }

    public void refreshNetworkConnections() {
        if (level instanceof ServerLevel serverLevel) {
            refreshAdjacentConnections(serverLevel);
            refreshLinkedConnections(serverLevel);
        }
    }

    public static void refreshConnectedNetwork(Level level, BlockPos seed) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        Set<Long> visited = new HashSet<>();
        Queue<BlockPos> queue = new LinkedList<>();
        queue.add(seed);

        while (!queue.isEmpty()) {
            BlockPos currentPos = queue.poll();
            // Positions are keyed by packed long only. Dimension and sub-level are ignored, and
            // every position is looked up in this serverLevel.
            if (!visited.add(currentPos.asLong())) continue;

            BlockEntity be = serverLevel.getBlockEntity(currentPos);
            if (be instanceof NetCableConnectorBlockEntity connector) {
                connector.refreshNetworkConnections();

                // Link Propagation
                for (BlockPos linked : connector.getLinkedPositions()) {
                    // This check only keeps the queue short. Repeated positions are filtered by
                    // the visited check anyway.
                    if (!visited.contains(linked.asLong())) {
                        queue.add(linked);
                    }
                }

                // Adjacency Propagation with Bidirectional Validation
                for (Direction side : Direction.values()) {
                    BlockPos neighborPos = currentPos.relative(side);
                    BlockEntity otherBe = serverLevel.getBlockEntity(neighborPos);
                    
                    if (otherBe instanceof NetCableConnectorBlockEntity neighborConnector) {
                        // Traversal continues to a neighbour only when both faces accept each
                        // other.
                        boolean aToB = connector.isPhysicalSideAllowed(side);
                        boolean bToA = neighborConnector.isPhysicalSideAllowed(side.getOpposite());
                        
                        if (aToB && bToA) {
                            if (!visited.contains(neighborPos.asLong())) {
                                queue.add(neighborPos);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces {@code oldLink} with {@code newLink}.
     * Disconnects the old linked node and connects the new one, then re-syncs.
     */
    public void replaceLink(CableLink oldLink, CableLink newLink) {
        // If oldLink is absent, nothing happens. newLink is added without the count or distance
        // checks.
        if (linkedConnectors.remove(oldLink)) {
            disconnectLinkedConnector(oldLink);
            linkedConnectors.add(newLink);
            connectLinkedConnector(newLink);
            sync();
        }
    }

    // Block entity persistence

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // v2 format: store a list of CableLink compound tags (dimension + position).
        ListTag linksList = new ListTag();
        // Relative offsets and sub-level ids are written alongside.
        int[] relValues = new int[linkedConnectors.size() * 3];
        CompoundTag subTag = new CompoundTag();
        int idx = 0;
        for (CableLink link : linkedConnectors) {
            linksList.add(link.toNbt());
            BlockPos offset = link.pos().subtract(worldPosition);
            relValues[idx] = offset.getX();
            relValues[idx + 1] = offset.getY();
            relValues[idx + 2] = offset.getZ();
            if (link.subLevel() != null) {
                // The key is the packed relative offset as a decimal string. loadAdditional parses
                // it back with Long.parseLong.
                subTag.putUUID(Long.toString(offset.asLong()), link.subLevel());
            }
            idx += 3;
        }
        // links_v2 wins on load. links_rel and links_sub are still written so the relative-offset
        // reader keeps getting the links.
        tag.put("links_v2", linksList);
        tag.putIntArray(LINKS_REL_TAG, relValues);
        if (!subTag.isEmpty()) tag.put(LINKS_SUB_TAG, subTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The set is cleared first, so a reload or client update replaces the links instead of
        // merging with them.
        linkedConnectors.clear();
        // The level may still be null during the first load. Legacy formats then record links
        // under the overworld until onLoad moves them to this connector's dimension.
        ResourceLocation myDim = level != null ? level.dimension().location() : ResourceLocation.parse("minecraft:overworld");

        // v2 format (dimension-aware CableLinks)
        if (tag.contains("links_v2", Tag.TAG_LIST)) {
            ListTag linksList = tag.getList("links_v2", Tag.TAG_COMPOUND);
            for (int i = 0; i < linksList.size(); i++) {
                linkedConnectors.add(CableLink.fromNbt(linksList.getCompound(i)));
            }
            // Returning here means any older keys in the same tag are ignored.
            return;
        }
        legacyLinksNeedDimension = level == null;

        // Sub-level UUIDs keyed by relative offset
        Map<Long, UUID> subMap = new HashMap<>();
        if (tag.contains(LINKS_SUB_TAG, Tag.TAG_COMPOUND)) {
            CompoundTag subTag = tag.getCompound(LINKS_SUB_TAG);
            for (String key : subTag.getAllKeys()) {
                subMap.put(Long.parseLong(key), subTag.getUUID(key));
            }
        }

        // Relative offset format
        int[] relData = tag.getIntArray(LINKS_REL_TAG);
        if (relData.length > 0) {
            // A trailing partial triple is dropped. Seven ints give two links.
            for (int i = 0; i + 2 < relData.length; i += 3) {
                BlockPos offset = new BlockPos(relData[i], relData[i + 1], relData[i + 2]);
                // Offsets are resolved against the current worldPosition, so links are relative to
                // wherever the data is loaded.
                BlockPos absPos = worldPosition.offset(offset.getX(), offset.getY(), offset.getZ());
                UUID sub = subMap.get(offset.asLong());
                linkedConnectors.add(new CableLink(myDim, sub, absPos));
            }
            return;
        }

        // Absolute long position format
        long[] absData = tag.getLongArray(LINKS_TAG);
        if (absData.length > 0) {
            for (long abs : absData) {
                BlockPos pos = BlockPos.of(abs);
                linkedConnectors.add(new CableLink(myDim, null, pos));
            }
        }
    }

    // ----- Client Sync -----

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full save data, including links_v2, is sent, so the client receives the link list.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // WiredNode lifecycle


    @Override
    public void onLoad() {
        super.onLoad();
        if (legacyLinksNeedDimension) {
            legacyLinksNeedDimension = false;
            for (CableLink link : Set.copyOf(linkedConnectors)) {
                linkedConnectors.remove(link);
                linkedConnectors.add(new CableLink(level.dimension().location(), link.subLevel(), link.pos()));
            }
        }
        // The connector is registered before its connections are refreshed.
        ALL_CONNECTORS.add(this);
        refreshNetworkConnections();
    }

    @Override
    public void setRemoved() {
        ALL_CONNECTORS.remove(this);
        if (level != null) {
            BridgeWiredElement.invalidate(level, worldPosition);
        }
        // Only touch the wired network on the server.
        if (level instanceof ServerLevel) {
            // Failures are logged rather than rethrown, so the sets are still cleared and
            // super.setRemoved still runs.
            try {
                node.remove();
            } catch (RuntimeException e) {
                CCRJ45.LOGGER.warn("Failed to remove wired node at {}", worldPosition, e);
            }
            adjacentNodes.clear();
            linkedNodes.clear();
        }
        super.setRemoved();
    }

    // WiredElement

    @Override
    public WiredNode getNode() {
        return node;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public Vec3 getPosition() {
        // This is the block centre in local coordinates. It does not account for sub-levels the
        // way getGlobalPos does.
        return Vec3.atCenterOf(worldPosition);
    }

    @Override
    public String getSenderID() {
        return "ccrj45:" + worldPosition.getX() + "," + worldPosition.getY() + "," + worldPosition.getZ();
    }

    /** Drops links that are too long or whose target connector is gone. */
    public void checkLinkDistances() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        double maxSqr = (double) getMaxLinkDistance() * getMaxLinkDistance();
        Vec3 myGlobal = this.getGlobalPos();
        Set<CableLink> stale = new HashSet<>();

        // Stale links are collected first and handled in a second pass, which also unlinks the far
        // end and refunds the cable.
        for (CableLink link : linkedConnectors) {
            Vec3 targetGlobal;
            if (link.subLevel() == null) {
                targetGlobal = SableHelper.getGlobalPos(level, link.pos());
            } else {
                targetGlobal = SableHelper.getLinkGlobalPos(
                        serverLevel.getServer(), link.dimension(), link.subLevel(), link.pos());
            }
            if (myGlobal.distanceToSqr(targetGlobal) > maxSqr) {
                stale.add(link);
                continue;
            }
            // Also verify the linked block entity still exists
            BlockEntity be;
            if (link.subLevel() == null) {
                be = serverLevel.getBlockEntity(link.pos());
            } else {
                be = SableHelper.findBlockEntity(serverLevel, link.dimension(), link.subLevel(), link.pos());
            }
            if (!(be instanceof NetCableConnectorBlockEntity)) {
                stale.add(link);
            }
        }

        if (!stale.isEmpty()) {
            for (CableLink link : stale) {
                // The far end is unlinked through a link built from this connector's own dimension
                // and containing sub-level. That link must equal the one stored on the far side,
                // or it stays.
                BlockEntity be = SableHelper.findBlockEntity(serverLevel, link.dimension(), link.subLevel(), link.pos());
                if (be instanceof NetCableConnectorBlockEntity connector) {
                    // Link pointing back to this connector, including its own dimension and sub-level.
                    CableLink reverse = new CableLink(
                            this.level.dimension().location(),
                            SableHelper.getContainingUUID(this),
                            this.worldPosition);
                    connector.unlinkTo(reverse);
                    connector.sync();
                }
                disconnectLinkedConnector(link);
                linkedConnectors.remove(link);

                // Refund one cable item — same guard as destroyConnections.
                long posA = worldPosition.asLong();
                long posB = link.pos().asLong();
                // The smaller packed position always comes first, so both ends of one link build
                // the same key. For example, packed values 5 and 3 give "3:5" from either side.
                String pairKey = posA < posB ? posA + ":" + posB : posB + ":" + posA;
                // A key left by destroyConnections means the broken end already dropped this
                // link's cable; it is used up here, so a later link between the same positions is
                // refunded again.
                if (!REFUNDED_LINKS.remove(pairKey)) {
                    Block.popResource(level, worldPosition,
                            new ItemStack(CCRJ45.NET_CONNECTOR_CABLE.get()));
                }
            }
            sync();
        }
    }

    /**
     * Discovers wired nodes in the adjacent positions allowed by
     * {@link #isPhysicalSideAllowed(Direction)} and reconciles connections.
     * Each neighbour's capability is queried from the opposite side.
     */
    private void refreshAdjacentConnections(ServerLevel serverLevel) {
        Set<WiredNode> found = new HashSet<>();
        for (Direction side : Direction.values()) {
            if (!isPhysicalSideAllowed(side)) continue;
            BlockPos neighborPos = worldPosition.relative(side);
            BlockState neighborState = serverLevel.getBlockState(neighborPos);
            BlockEntity neighborBlockEntity = serverLevel.getBlockEntity(neighborPos);
            WiredElement element = serverLevel.getCapability(
                    WiredElementCapability.get(),
                    neighborPos,
                    neighborState,
                    neighborBlockEntity,
                    side.getOpposite()
            );

            if (element != null) {
                WiredNode otherNode = element.getNode();
                // This skips connecting the node to itself.
                if (otherNode != node) {
                    found.add(otherNode);
                    node.connectTo(otherNode);
                }
            }
        }
        // prune stale connections
        for (WiredNode old : adjacentNodes) {
            if (!found.contains(old)) {
                node.disconnectFrom(old);
            }
        }
        adjacentNodes.clear();
        adjacentNodes.addAll(found);
    }

    // Per-link refund tracking to prevent duplicate drops when two connectors break in the same tick.
    // Keyed "minPos.asLong():maxPos.asLong()" so both sides of a link share one key.
    private static final Set<String> REFUNDED_LINKS = ConcurrentHashMap.newKeySet();

    // Snapshot of linkedConnectors taken in destroyConnections(), before cable dissolution.
    private Set<CableLink> snapshotForDrops = null;

    /**
     * Resolves linked connector links to WiredNodes via block entity lookup.
     */
    private void refreshLinkedConnections(ServerLevel serverLevel) {
        Set<WiredNode> found = new HashSet<>();
        for (CableLink link : linkedConnectors) {
            BlockEntity be;
            if (link.subLevel() == null) {
                be = serverLevel.getBlockEntity(link.pos());
            } else {
                be = SableHelper.findBlockEntity(serverLevel, link.dimension(), link.subLevel(), link.pos());
            }
            if (be instanceof NetCableConnectorBlockEntity other) {
                WiredNode otherNode = other.getNode();
                found.add(otherNode);
                // connectTo is called again on every refresh for nodes that are already connected.
                node.connectTo(otherNode);
            }
        }
        // prune stale links
        for (WiredNode old : linkedNodes) {
            if (!found.contains(old)) {
                node.disconnectFrom(old);
            }
        }
        linkedNodes.clear();
        linkedNodes.addAll(found);
    }

    private void connectLinkedConnector(CableLink link) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        BlockEntity be;
        if (link.subLevel() == null) {
            be = serverLevel.getBlockEntity(link.pos());
        } else {
            be = SableHelper.findBlockEntity(serverLevel, link.dimension(), link.subLevel(), link.pos());
        }
        if (be instanceof NetCableConnectorBlockEntity other) {
            WiredNode otherNode = other.getNode();
            node.connectTo(otherNode);
            linkedNodes.add(otherNode);
        }
    }

    private void disconnectLinkedConnector(CableLink link) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        BlockEntity be;
        if (link.subLevel() == null) {
            be = serverLevel.getBlockEntity(link.pos());
        } else {
            be = SableHelper.findBlockEntity(serverLevel, link.dimension(), link.subLevel(), link.pos());
        }
        if (be instanceof NetCableConnectorBlockEntity other) {
            WiredNode otherNode = other.getNode();
            node.disconnectFrom(otherNode);
            linkedNodes.remove(otherNode);
        }
    }

    public void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // UPDATE_CLIENTS sends the change to clients. Invalidating capabilities makes
            // neighbours query the WiredElement capability again.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            level.invalidateCapabilities(worldPosition);
        }
    }

    /**
     * Refreshes the connectors next to this one so the network doesn't keep the dying
     * node, then returns the set of formerly-linked positions.
     * <p>
     * Also snapshots {@code linkedConnectors} so that
     * {@link #dropItems(ServerLevel)} knows which connections to drop items for,
     * even after {@code linkedConnectors} has been cleared.
     *
     * @param level the server level.
     * @return positions of blocks that were linked to this connector.
     */
    public Set<BlockPos> destroyConnections(ServerLevel level) {
        // Snapshot before linkedConnectors gets cleared.
        // Mark each link as refunded so the remote connector's distance check
        // does not drop a second cable for it.
        snapshotForDrops = new HashSet<>(linkedConnectors);
        BlockPos selfPos = getBlockPos();
        for (CableLink link : linkedConnectors) {
            long posA = selfPos.asLong();
            long posB = link.pos().asLong();
            // These keys let the refund in checkLinkDistances on the far connector skip this link.
            REFUNDED_LINKS.add(posA < posB ? posA + ":" + posB : posB + ":" + posA);
        }

        // Refresh all adjacent connectors and the networks reachable from them.
        for (Direction side : Direction.values()) {
            BlockPos neighborPos = selfPos.relative(side);
            BlockEntity be = level.getBlockEntity(neighborPos);
            if (be instanceof NetCableConnectorBlockEntity) {
                // Each neighbouring connector starts its own traversal with its own visited set,
                // so networks that overlap are refreshed more than once.
                refreshConnectedNetwork(level, neighborPos);
            }
        }
        Set<BlockPos> linked = new HashSet<>();
        for (CableLink link : snapshotForDrops) {
            linked.add(link.pos());
        }
        return linked;
    }

    /**
     * Drops one cable item per link. Uses the snapshot taken in
     * {@link #destroyConnections} if there is one, otherwise the live
     * {@code linkedConnectors}; the snapshot is cleared afterwards.
     */
    public void dropItems(ServerLevel level) {
        BlockPos selfPos = getBlockPos();
        // If destroyConnections has not run, the live set is counted instead.
        Set<CableLink> drops = snapshotForDrops != null ? snapshotForDrops : linkedConnectors;
        for (int i = 0, count = drops.size(); i < count; i++) {
            Block.popResource(level, selfPos, new ItemStack(CCRJ45.NET_CONNECTOR_CABLE.get()));
        }
        // The snapshot is cleared so that a later call falls back to the live set.
        snapshotForDrops = null;
    }
}
