/*
 * Links pairs of cable connectors, or pairs of rope anchors, through a two-click selection kept in
 * the player's persistent data. The first server-side click on a connector or anchor stores its
 * dimension, position, optional sublevel id, sneak state and anchor flag. A second click in the
 * same sneak state reads and clears that record, checks the pair and hands it to
 * handleConnectorLink or handleBridgeLink. Sneaking selects unlink mode, which removes an existing
 * link and refunds a cable outside creative mode. Sneak-using the item in the air drops a pending
 * selection.
 */
package net.soltano.cc_rj45.item;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.soltano.cc_rj45.CCRJ45;
import net.soltano.cc_rj45.aero.BridgeLinkWorldSaveData;
import net.soltano.cc_rj45.aero.SableHelper;
import net.soltano.cc_rj45.aero.SimulatedReflect;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import net.soltano.cc_rj45.util.CableLink;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class NetCableItem extends Item {
    /**
     * Key of the compound in player persistent data that holds the pending first pick; the other
     * keys name fields inside that compound.
     */
    private static final String TAG_ROOT = "ccrj45_net_cable";
    private static final String TAG_DIMENSION = "dimension";
    private static final String TAG_POS = "pos";
    private static final String TAG_SUBLEVEL = "sublevel";
    private static final String TAG_DISCONNECT = "disconnect";
    private static final String TAG_IS_BRIDGE = "is_bridge";

    public NetCableItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(
        ItemStack stack,
        TooltipContext context,
        List<Component> tooltipComponents,
        TooltipFlag tooltipFlag
    ) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        // Two fixed hint lines, one for linking and one for unlinking, shown whatever the stack
        // holds.
        tooltipComponents.add(Component.translatable("tooltip.ccrj45.net_connector_cable.use_link").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.ccrj45.net_connector_cable.use_unlink").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server, and only while sneaking, clears a pending selection; a non-sneaking use
        // or an absent selection falls through to pass.
        if (!level.isClientSide && player.isShiftKeyDown()) {
            CompoundTag playerData = player.getPersistentData();
            if (playerData.contains(TAG_ROOT)) {
                playerData.remove(TAG_ROOT);
                player.displayClientMessage(Component.translatable("message.ccrj45.cable.selection_cleared"), true);
                return InteractionResultHolder.success(stack);
            }
        }

        return InteractionResultHolder.pass(stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The client returns SUCCESS without touching player data; all selection state is read and
        // written on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        } else {
            BlockPos clickedPos = context.getClickedPos();
            BlockEntity clickedEntity = level.getBlockEntity(clickedPos);
            boolean isRopeAnchor = SimulatedReflect.isRopeAnchor(clickedEntity);
            // Any other block is ignored with PASS. Past this check the clicked entity is either a
            // rope anchor or a NetCableConnectorBlockEntity, which is what lets the later casts
            // hold whenever isRopeAnchor is false.
            if (!(clickedEntity instanceof NetCableConnectorBlockEntity) && !isRopeAnchor) {
                return InteractionResult.PASS;
            }

            // The selection is stored per player, so a use with no player cannot proceed.
            if (context.getPlayer() == null) {
                return InteractionResult.FAIL;
            }

            CompoundTag playerData = context.getPlayer().getPersistentData();
            // getCompound yields an empty tag when no selection is stored, so the contains check
            // below then routes to the first-pick branch.
            CompoundTag cableData = playerData.getCompound(TAG_ROOT);
            boolean disconnectMode = context.getPlayer().isShiftKeyDown();
            // A second click completes the pair only if its sneak state matches the one stored
            // with the first pick; for example, selecting normally and then sneak-clicking skips
            // this branch and replaces the selection with a new disconnect-mode first pick.
            if (cableData.contains(TAG_POS) && cableData.getBoolean(TAG_DISCONNECT) == disconnectMode) {
                String firstDimension = cableData.getString(TAG_DIMENSION);
                BlockPos firstPos = BlockPos.of(cableData.getLong(TAG_POS));
                UUID firstSubLevel = cableData.hasUUID(TAG_SUBLEVEL) ? cableData.getUUID(TAG_SUBLEVEL) : null;
                boolean storedDisconnectMode = cableData.getBoolean(TAG_DISCONNECT);
                boolean firstIsBridge = cableData.getBoolean(TAG_IS_BRIDGE);
                boolean secondIsBridge = isRopeAnchor;
                // The selection is dropped before any check, so every outcome below, including
                // each failure, needs a fresh first click to try again.
                playerData.remove(TAG_ROOT);
                // Dimensions are compared as string ids, the same form written when the first pick
                // was stored.
                if (!firstDimension.equals(level.dimension().location().toString())) {
                    context.getPlayer().displayClientMessage(Component.translatable("message.ccrj45.cable.same_dimension"), true);
                    return InteractionResult.FAIL;
                } else if (firstPos.equals(clickedPos)) {
                    context.getPlayer().displayClientMessage(Component.translatable("message.ccrj45.cable.pick_different"), true);
                    return InteractionResult.FAIL;
                } else if (firstIsBridge && secondIsBridge) {
                    return this.handleBridgeLink(level, context, firstPos, clickedPos, storedDisconnectMode);
                } else {
                    ResourceLocation firstDim = ResourceLocation.parse(firstDimension);
                    // The first connector is looked up through its stored dimension and sublevel
                    // id rather than level.getBlockEntity, since it may sit on a sublevel; if
                    // nothing matching is found the player gets first_missing.
                    BlockEntity firstEntity = SableHelper.findBlockEntity((ServerLevel)level, firstDim, firstSubLevel, firstPos);
                    if (!firstIsBridge && !secondIsBridge) {
                        if (firstEntity instanceof NetCableConnectorBlockEntity firstConnector) {
                            UUID secondSubLevel = SableHelper.getContainingUUID(clickedEntity);
                            ResourceLocation secondDim = level.dimension().location();
                            // Links between connectors on the same sublevel carry no sublevel id
                            boolean sameSub = Objects.equals(firstSubLevel, secondSubLevel);
                            // Example: both connectors on sublevel X, or both on none, gives null
                            // in both links; first on X and second on none keeps X in firstLink
                            // and null in secondLink.
                            CableLink firstLink = new CableLink(firstDim, sameSub ? null : firstSubLevel, firstPos);
                            CableLink secondLink = new CableLink(secondDim, sameSub ? null : secondSubLevel, clickedPos);
                            // The link describing the clicked connector is passed as firstToSecond
                            // and the one describing the first pick as secondToFirst, so each
                            // connector stores the location of the other.
                            return this.handleConnectorLink(
                                context,
                                firstConnector,
                                (NetCableConnectorBlockEntity) clickedEntity,
                                secondLink,
                                firstLink,
                                storedDisconnectMode
                            );
                        } else {
                            context.getPlayer().displayClientMessage(Component.translatable("message.ccrj45.cable.first_missing"), true);
                            return InteractionResult.FAIL;
                        }
                    } else {
                        context.getPlayer().displayClientMessage(Component.translatable("message.ccrj45.cable.mixed_bridge"), true);
                        return InteractionResult.FAIL;
                    }
                }
            } else {
                // First pick: the record is overwritten, and the sublevel id is removed when the
                // block is not on one so a stale id from an earlier pick cannot survive.
                UUID subUUID = SableHelper.getContainingUUID(clickedEntity);
                cableData.putLong(TAG_POS, clickedPos.asLong());
                cableData.putString(TAG_DIMENSION, level.dimension().location().toString());
                if (subUUID != null) {
                    cableData.putUUID(TAG_SUBLEVEL, subUUID);
                } else {
                    cableData.remove(TAG_SUBLEVEL);
                }

                cableData.putBoolean(TAG_DISCONNECT, disconnectMode);
                cableData.putBoolean(TAG_IS_BRIDGE, isRopeAnchor);
                // Writing the compound back is needed because getCompound hands back a new empty
                // tag when none was stored.
                playerData.put(TAG_ROOT, cableData);
                if (isRopeAnchor) {
                    context.getPlayer().displayClientMessage(Component.translatable("message.ccrj45.cable.anchor_selected"), true);
                } else {
                    // A connector pick shows its current and maximum connection counts, so the
                    // player sees remaining capacity before the second click.
                    context.getPlayer().displayClientMessage(
                        Component.translatable(
                            disconnectMode ? "message.ccrj45.cable.first_selected_disconnect" : "message.ccrj45.cable.first_selected",
                            ((NetCableConnectorBlockEntity)clickedEntity).getConnectionCount(),
                            ((NetCableConnectorBlockEntity)clickedEntity).getMaxConnections()
                        ),
                        true
                    );
                }

                return InteractionResult.CONSUME;
            }
        }
    }

    /**
     * Creates or removes a rope between two anchors, records the pair in BridgeLinkWorldSaveData
     * and mirrors each change to CCRJ45's bridge nodes and broadcast; a non-server level fails at
     * once.
     */
    private InteractionResult handleBridgeLink(Level level, UseOnContext context, BlockPos firstPos, BlockPos secondPos, boolean disconnectMode) {
        if (level instanceof ServerLevel serverLevel) {
            Player player = context.getPlayer();
            if (disconnectMode) {
                BridgeLinkWorldSaveData bridgeData = BridgeLinkWorldSaveData.get(serverLevel);
                // Unlinking requires the pair to be recorded in the save data; the ropes
                // themselves are not consulted for this check.
                if (!bridgeData.isLinked(firstPos, secondPos)) {
                    player.displayClientMessage(Component.translatable("message.ccrj45.cable.not_linked"), true);
                    return InteractionResult.FAIL;
                }

                Object behaviorA = SimulatedReflect.getRopeHolder(level, firstPos);
                Object behaviorB = SimulatedReflect.getRopeHolder(level, secondPos);
                // A player that is not a ServerPlayer is passed to destroyRope as null.
                ServerPlayer serverPlayer = player instanceof ServerPlayer s ? s : null;
                // Each end's rope is destroyed on its own, so a missing holder at one anchor does
                // not stop removal of the record.
                if (behaviorA != null) {
                    SimulatedReflect.destroyRope(behaviorA, serverPlayer, null);
                }

                if (behaviorB != null) {
                    SimulatedReflect.destroyRope(behaviorB, serverPlayer, null);
                }

                bridgeData.removeLink(firstPos, secondPos);
                CCRJ45.disconnectBridgeNodes(serverLevel, firstPos, secondPos);
                CCRJ45.broadcastBridgeLinks(serverLevel);
                player.displayClientMessage(Component.translatable("message.ccrj45.cable.link_removed"), true);
                // One cable is returned outside creative mode, matching the one spent when the
                // bridge was created.
                if (!player.getAbilities().instabuild) {
                    player.getInventory().add(new ItemStack(CCRJ45.NET_CONNECTOR_CABLE.get()));
                }

                return InteractionResult.CONSUME;
            } else {
                BridgeLinkWorldSaveData bridgeData = BridgeLinkWorldSaveData.get(serverLevel);
                if (bridgeData.isLinked(firstPos, secondPos)) {
                    player.displayClientMessage(Component.translatable("message.ccrj45.cable.already_linked"), true);
                    // An existing link returns CONSUME without spending a cable.
                    return InteractionResult.CONSUME;
                } else {
                    Object behaviorA = SimulatedReflect.getRopeHolder(level, firstPos);
                    Object behaviorB = SimulatedReflect.getRopeHolder(level, secondPos);
                    // Both holders must exist and the rope must be created before anything is
                    // recorded, so a failed createRope leaves the save data and bridge nodes
                    // unchanged.
                    if (behaviorA != null && behaviorB != null) {
                        if (!SimulatedReflect.createRope(behaviorA, behaviorB)) {
                            player.displayClientMessage(Component.translatable("message.ccrj45.cable.rope_failed"), true);
                            return InteractionResult.FAIL;
                        } else {
                            bridgeData.addLink(firstPos, secondPos);
                            CCRJ45.connectBridgeNodes(serverLevel, firstPos, secondPos);
                            CCRJ45.broadcastBridgeLinks(serverLevel);
                            player.displayClientMessage(Component.translatable("message.ccrj45.cable.bridge_created"), true);
                            if (!player.getAbilities().instabuild) {
                                // One cable is spent from the hand used for the second click,
                                // unless in creative mode.
                                context.getItemInHand().shrink(1);
                            }

                            return InteractionResult.CONSUME;
                        }
                    } else {
                        player.displayClientMessage(Component.translatable("message.ccrj45.cable.anchor_missing_behavior"), true);
                        return InteractionResult.FAIL;
                    }
                }
            }
        } else {
            return InteractionResult.FAIL;
        }
    }

    /**
     * Links or unlinks two connectors; firstToSecond is the link kept by firstConnector and
     * secondToFirst the one kept by secondConnector. Linking checks run in order (already linked,
     * range, first capacity, second capacity) and the first that fails decides the message.
     */
    private InteractionResult handleConnectorLink(
        UseOnContext context, NetCableConnectorBlockEntity firstConnector, NetCableConnectorBlockEntity secondConnector, CableLink firstToSecond, CableLink secondToFirst, boolean disconnectMode
    ) {
        if (disconnectMode) {
            // Only the first connector's side is checked for an existing link before both sides
            // are unlinked.
            if (!firstConnector.isLinkedTo(firstToSecond)) {
                context.getPlayer().displayClientMessage(Component.translatable("message.ccrj45.cable.not_linked"), true);
                return InteractionResult.FAIL;
            }

            firstConnector.unlinkTo(firstToSecond);
            secondConnector.unlinkTo(secondToFirst);
            NetCableConnectorBlockEntity.refreshConnectedNetwork(firstConnector.getLevel(), firstToSecond.pos());
            NetCableConnectorBlockEntity.refreshConnectedNetwork(secondConnector.getLevel(), secondToFirst.pos());
            context.getPlayer().displayClientMessage(Component.translatable("message.ccrj45.cable.link_removed"), true);
            if (!context.getPlayer().getAbilities().instabuild) {
                context.getPlayer().getInventory().add(new ItemStack(CCRJ45.NET_CONNECTOR_CABLE.get()));
            }

            return InteractionResult.CONSUME;
        } else if (firstConnector.isLinkedTo(firstToSecond)) {
            context.getPlayer().displayClientMessage(Component.translatable("message.ccrj45.cable.already_linked"), true);
            return InteractionResult.CONSUME;
        } else if (!firstConnector.canLinkToConnector(secondConnector)) {
            context.getPlayer()
                .displayClientMessage(
                    Component.translatable(
                        "message.ccrj45.cable.too_far",
                        distanceBlocks(BlockPos.containing(firstConnector.getGlobalPos()), BlockPos.containing(secondConnector.getGlobalPos())),
                        firstConnector.getMaxLinkDistance(),
                        secondConnector.getMaxLinkDistance()
                    ),
                    true
                );
            return InteractionResult.FAIL;
        } else if (firstConnector.getConnectionCount() >= firstConnector.getMaxConnections()) {
            context.getPlayer()
                .displayClientMessage(
                    Component.translatable(
                        "message.ccrj45.cable.first_max_connections", firstConnector.getConnectionCount(), firstConnector.getMaxConnections()
                    ),
                    true
                );
            return InteractionResult.FAIL;
        } else if (secondConnector.getConnectionCount() >= secondConnector.getMaxConnections()) {
            context.getPlayer()
                .displayClientMessage(
                    Component.translatable(
                        "message.ccrj45.cable.second_max_connections", secondConnector.getConnectionCount(), secondConnector.getMaxConnections()
                    ),
                    true
                );
            return InteractionResult.FAIL;
        } else {
            // Both sides are attempted even if the first returns false, so the rollback below
            // knows which side actually changed.
            boolean firstAdded = firstConnector.linkTo(firstToSecond);
            boolean secondAdded = secondConnector.linkTo(secondToFirst);
            if (firstAdded && secondAdded) {
                // On success only the first link position is refreshed, while the unlink and
                // rollback paths refresh both.
                NetCableConnectorBlockEntity.refreshConnectedNetwork(firstConnector.getLevel(), firstToSecond.pos());
                context.getPlayer().displayClientMessage(Component.translatable("message.ccrj45.cable.link_created"), true);
                if (!context.getPlayer().getAbilities().instabuild) {
                    context.getItemInHand().shrink(1);
                }

                return InteractionResult.CONSUME;
            } else {
                // Roll back a half-made link
                if (firstAdded) {
                    firstConnector.unlinkTo(firstToSecond);
                }

                if (secondAdded) {
                    secondConnector.unlinkTo(secondToFirst);
                }

                // Both positions are refreshed after the rollback.
                NetCableConnectorBlockEntity.refreshConnectedNetwork(firstConnector.getLevel(), firstToSecond.pos());
                NetCableConnectorBlockEntity.refreshConnectedNetwork(secondConnector.getLevel(), secondToFirst.pos());
                context.getPlayer().displayClientMessage(Component.translatable("message.ccrj45.cable.link_failed"), true);
                return InteractionResult.FAIL;
            }
        }
    }

    /**
     * Rounds the straight-line distance up to whole blocks: (0,0,0) to (3,4,0) gives sqrt(25) = 5,
     * and (0,0,0) to (1,1,0) gives sqrt(2) ≈ 1.41, reported as 2.
     */
    private static int distanceBlocks(BlockPos a, BlockPos b) {
        return (int)Math.ceil(Math.sqrt(a.distSqr(b)));
    }
}
