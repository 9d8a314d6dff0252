/*
 * Registers the mod's blocks, items, block entity types, capabilities, creative tab entries,
 * config and one server-to-client payload, and handles the server events that create and remove
 * cable links. Bridge links between rope anchors are kept in BridgeLinkWorldSaveData, mirrored as
 * CC:T wired-node connections through BridgeWiredElement, and the full link map is sent to players
 * in the dimension after each change. Breaking or shearing a linked anchor disconnects its nodes,
 * removes its links and refunds one cable to non-creative players. Sneaking with an empty main
 * hand runs a two-click unlink between connectors, with the first click kept in the player's
 * persistent data. A static counter runs link-distance checks on every twentieth server tick.
 */
package net.soltano.cc_rj45;

import dan200.computercraft.api.media.MediaCapability;
import dan200.computercraft.api.network.wired.WiredElementCapability;
import dan200.computercraft.api.peripheral.PeripheralCapability;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.soltano.cc_rj45.aero.BridgeLinkWorldSaveData;
import net.soltano.cc_rj45.aero.BridgeSyncPayload;
import net.soltano.cc_rj45.aero.BridgeWiredElement;
import net.soltano.cc_rj45.aero.ClientBridgeState;
import net.soltano.cc_rj45.aero.SableHelper;
import net.soltano.cc_rj45.aero.SimulatedReflect;
import net.soltano.cc_rj45.block.NetCableConnectorBlock;
import net.soltano.cc_rj45.block.NetCableConnectorHugeBlock;
import net.soltano.cc_rj45.block.NetCableHubBlock;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import net.soltano.cc_rj45.block.entity.NetCableConnectorHugeBlockEntity;
import net.soltano.cc_rj45.block.entity.NetCableHubBlockEntity;
import net.soltano.cc_rj45.item.DiskColor;
import net.soltano.cc_rj45.item.NetCableConnectorBlockItem;
import net.soltano.cc_rj45.item.NetCableItem;
import net.soltano.cc_rj45.item.PortableDriveItem;
import net.soltano.cc_rj45.item.PortableDriveMedia;
import net.soltano.cc_rj45.recipe.ModRecipeSerializers;
import net.soltano.cc_rj45.util.CableLink;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("ccrj45")
public class CCRJ45 {
    public static final Logger LOGGER = LoggerFactory.getLogger("ccrj45");
    /**
     * Key of the compound in the player's persistent data that holds a pending first click; its
     * presence (with a position inside) is what marks the second click.
     */
    private static final String EMPTY_HAND_DISCONNECT_TAG = "ccrj45_empty_hand_disconnect";
    /**
     * Sub-keys of that compound: dimension id as a string, packed block position as a long, and
     * the optional sublevel UUID of the first connector.
     */
    private static final String EMPTY_HAND_DIM = "dimension";
    private static final String EMPTY_HAND_POS = "pos";
    private static final String EMPTY_HAND_SUB = "sublevel";

    /**
     * Counts server ticks for onLevelTick; it is static, so one counter serves the whole server
     * and is never reset.
     */
    private static int distanceTickCounter = 0;

    public static final String MODID = "ccrj45";
    /**
     * Compared against each tab key in onBuildCreativeTab so the mod's items appear only in that
     * tab.
     */
    private static final ResourceLocation COMPUTERCRAFT_TAB_ID = ResourceLocation.parse("computercraft:tab");

    /**
     * These registers only create entries once they are attached to the mod event bus in the
     * constructor; calling get() on their holders before registration has run fails.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    /**
     * Hardness 0.5 and blast resistance 3.0; noOcclusion keeps the block from hiding neighbouring
     * faces, and the same properties are reused for the hub and the huge connector.
     */
    public static final DeferredBlock<NetCableConnectorBlock> NET_CABLE_CONNECTOR = BLOCKS.registerBlock(
            "net_cable_connector",
            registryName -> new NetCableConnectorBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(0.5f, 3.0f)
                            .noOcclusion()
            )
    );

    /**
     * The connector, hub and huge connector items all use NetCableConnectorBlockItem, each
     * wrapping its own block.
     */
    public static final DeferredItem<BlockItem> NET_CABLE_CONNECTOR_ITEM = ITEMS.registerItem(
            "net_cable_connector",
            properties -> new NetCableConnectorBlockItem(NET_CABLE_CONNECTOR.get(), properties),
            new Item.Properties()
    );

    /**
     * The cable item, also the item refunded by every disconnect path in this class.
     */
    public static final DeferredItem<NetCableItem> NET_CONNECTOR_CABLE = ITEMS.registerItem(
            "net_connector_cable",
            NetCableItem::new,
            new Item.Properties()
    );

    /**
     * The supplier resolves the block only when the register fires, so the block must already be
     * registered; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NetCableConnectorBlockEntity>> NET_CABLE_CONNECTOR_BE =
            BLOCK_ENTITY_TYPES.register(
                    "net_cable_connector",
                    () -> BlockEntityType.Builder.of(NetCableConnectorBlockEntity::new, NET_CABLE_CONNECTOR.get()).build(null)
            );


    public static final DeferredBlock<NetCableHubBlock> NET_CABLE_HUB = BLOCKS.registerBlock(
            "net_cable_hub",
            registryName -> new NetCableHubBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(0.5f, 3.0f)
                            .noOcclusion()
            )
    );

    public static final DeferredItem<BlockItem> NET_CABLE_HUB_ITEM = ITEMS.registerItem(
            "net_cable_hub",
            properties -> new NetCableConnectorBlockItem(NET_CABLE_HUB.get(), properties),
            new Item.Properties()
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NetCableHubBlockEntity>> NET_CABLE_HUB_BE =
            BLOCK_ENTITY_TYPES.register(
                    "net_cable_hub",
                    () -> BlockEntityType.Builder.of(NetCableHubBlockEntity::new, NET_CABLE_HUB.get()).build(null)
            );

    public static final DeferredBlock<NetCableConnectorHugeBlock> NET_CABLE_CONNECTOR_HUGE = BLOCKS.registerBlock(
            "net_cable_connector_huge",
            registryName -> new NetCableConnectorHugeBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(0.5f, 3.0f)
                            .noOcclusion()
            )
    );

    public static final DeferredItem<BlockItem> NET_CABLE_CONNECTOR_HUGE_ITEM = ITEMS.registerItem(
            "net_cable_connector_huge",
            properties -> new NetCableConnectorBlockItem(NET_CABLE_CONNECTOR_HUGE.get(), properties),
            new Item.Properties()
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NetCableConnectorHugeBlockEntity>> NET_CABLE_CONNECTOR_HUGE_BE =
            BLOCK_ENTITY_TYPES.register(
                    "net_cable_connector_huge",
                    () -> BlockEntityType.Builder.of(NetCableConnectorHugeBlockEntity::new, NET_CABLE_CONNECTOR_HUGE.get()).build(null)
            );

    /**
     * Limited to one per stack; its colour comes from the DISK_COLOR data component and its media
     * from the capability registered below.
     */
    public static final DeferredItem<PortableDriveItem> PORTABLE_DRIVE = ITEMS.registerItem(
            "portable_drive",
            PortableDriveItem::new,
            new Item.Properties().stacksTo(1)
    );

    public CCRJ45(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(this::onBuildCreativeTab);
        modEventBus.addListener(this::registerPayloads);
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        ModDataComponents.DATA_COMPONENTS.register(modEventBus);
        ModRecipeSerializers.RECIPE_SERIALIZERS.register(modEventBus);
        NeoForge.EVENT_BUS.register(this);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Runs once per creative tab being built; the early return skips every tab other than the
     * ComputerCraft one.
     */
    private void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Add our items to the computercraft:tab creative mode tab
        if (!event.getTabKey().location().equals(COMPUTERCRAFT_TAB_ID)) {
            return;
        }

        event.accept(NET_CONNECTOR_CABLE.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.accept(NET_CABLE_CONNECTOR_ITEM.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.accept(NET_CABLE_HUB_ITEM.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.accept(NET_CABLE_CONNECTOR_HUGE_ITEM.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);

        // Add portable drive in each color
        for (DyeColor dye : DyeColor.values()) {
            // One drive stack per dye colour, each with a DiskColor built from
            // PortableDriveItem.colorFromDye, so the tab shows a drive for every DyeColor value.
            ItemStack driveStack = new ItemStack(PORTABLE_DRIVE.get());
            driveStack.set(ModDataComponents.DISK_COLOR, new DiskColor(PortableDriveItem.colorFromDye(dye)));
            event.accept(driveStack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    /**
     * The handler runs on the network thread, so enqueueWork moves ClientBridgeState.update onto
     * the client main thread before it touches client state.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(MODID);
        registrar.playToClient(
                BridgeSyncPayload.TYPE,
                BridgeSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        ClientBridgeState.update(payload.links())
                )
        );
    }

    /**
     * Sends the whole link map rather than a change set, and only to players in the given level's
     * dimension, so clients in other dimensions keep their last copy.
     */
    public static void broadcastBridgeLinks(ServerLevel level) {
        BridgeLinkWorldSaveData bridgeData = BridgeLinkWorldSaveData.get(level);
        Map<BlockPos, Set<BlockPos>> allLinks = bridgeData.getAll();
        BridgeSyncPayload payload = new BridgeSyncPayload(allLinks);
        PacketDistributor.sendToPlayersInDimension(level, payload);
    }

    /**
     * Each lambda returns null on sides the block entity does not allow, so CC:T finds no wired
     * element or peripheral there.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Register WiredElement capability for net cable connector
        event.registerBlockEntity(
                WiredElementCapability.get(),
                NET_CABLE_CONNECTOR_BE.get(),
                (blockEntity, side) -> blockEntity.isPhysicalSideAllowed(side) ? blockEntity : null
        );

        // Register WiredElement capability for net cable hub
        event.registerBlockEntity(
                WiredElementCapability.get(),
                NET_CABLE_HUB_BE.get(),
                (blockEntity, side) -> blockEntity.isPhysicalSideAllowed(side) ? blockEntity : null
        );

        // The hub offers its peripheral on the side where it allows its wired element
        event.registerBlockEntity(
                PeripheralCapability.get(),
                NET_CABLE_HUB_BE.get(),
                (blockEntity, side) -> blockEntity.isPhysicalSideAllowed(side) ? blockEntity.getPeripheral() : null
        );

        // Register WiredElement capability for huge net cable connectors
        event.registerBlockEntity(
                WiredElementCapability.get(),
                NET_CABLE_CONNECTOR_HUGE_BE.get(),
                (blockEntity, side) -> blockEntity.isPhysicalSideAllowed(side) ? blockEntity : null
        );

        // Register WiredElement capability for rope connectors (only if available)
        SimulatedReflect.getRopeConnectorType().ifPresent(ropeConnectorType -> {
            // The rope connector's element is offered on every side, with no side check, and is
            // the one cached by BridgeWiredElement.getOrCreate.
            event.registerBlockEntity(
                    WiredElementCapability.get(),
                    ropeConnectorType,
                    (blockEntity, side) -> BridgeWiredElement.getOrCreate(blockEntity)
            );
            LOGGER.info("Registered WiredElement capability on rope connector blocks");
        });

        // Register WiredElement capability for rope winches (only if available)
        SimulatedReflect.getRopeWinchType().ifPresent(ropeWinchType -> {
            // Winches are handled exactly like rope connectors; both registrations depend on
            // SimulatedReflect finding the types at this point.
            event.registerBlockEntity(
                    WiredElementCapability.get(),
                    ropeWinchType,
                    (blockEntity, side) -> BridgeWiredElement.getOrCreate(blockEntity)
            );
            LOGGER.info("Registered WiredElement capability on rope winch blocks");
        });

        // Register Media capability for portable drive items
        event.registerItem(
                MediaCapability.get(),
                (stack, context) -> new PortableDriveMedia(),
                PORTABLE_DRIVE.get()
        );
    }

    /**
     * Connect two bridge anchor nodes in CC:T's wired network.
     */
    public static void connectBridgeNodes(ServerLevel level, BlockPos a, BlockPos b) {
        // Both positions must hold a block entity and getOrCreate must yield an element for each;
        // otherwise the call does nothing and the wired nodes stay as they were.
        BlockEntity beA = level.getBlockEntity(a);
        BlockEntity beB = level.getBlockEntity(b);
        if (beA == null || beB == null) return;

        BridgeWiredElement elemA = BridgeWiredElement.getOrCreate(beA);
        BridgeWiredElement elemB = BridgeWiredElement.getOrCreate(beB);
        if (elemA == null || elemB == null) return;

        elemA.getNode().connectTo(elemB.getNode());
    }

    /**
     * Disconnect two bridge anchor nodes in CC:T's wired network.
     */
    public static void disconnectBridgeNodes(ServerLevel level, BlockPos a, BlockPos b) {
        // Mirrors connectBridgeNodes with disconnectFrom and returns quietly under the same
        // conditions.
        BlockEntity beA = level.getBlockEntity(a);
        BlockEntity beB = level.getBlockEntity(b);
        if (beA == null || beB == null) return;

        BridgeWiredElement elemA = BridgeWiredElement.getOrCreate(beA);
        BridgeWiredElement elemB = BridgeWiredElement.getOrCreate(beB);
        if (elemA == null || elemB == null) return;

        elemA.getNode().disconnectFrom(elemB.getNode());
    }

    // === Event Handlers ===

    // Clean up all bridge links when a rope anchor block is broken
    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only server levels keep link data, so client-side events are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();

        // When the rope mod is absent there are no anchors to check, so the isRopeAnchor lookup is
        // skipped entirely.
        if (!SimulatedReflect.isAvailable()) return;
        if (!SimulatedReflect.isRopeAnchor(level.getBlockEntity(pos))) return;

        BridgeLinkWorldSaveData bridgeData = BridgeLinkWorldSaveData.get(level);
        // The links are iterated from a Set.copyOf snapshot, so the loop does not walk a set that
        // removeLink may change; each partner is disconnected from the wired network before its
        // saved link is dropped.
        if (bridgeData.hasAnyLink(pos)) {
            // Disconnect all links from CC:T networks and remove from saved state
            for (BlockPos otherPos : Set.copyOf(bridgeData.getLinksFor(pos))) {
                // Disconnect CC:T wired elements
                disconnectBridgeNodes(level, pos, otherPos);

                bridgeData.removeLink(pos, otherPos);
            }

            // Refund one RJ45 cable
            if (!event.getPlayer().getAbilities().instabuild) {
                event.getPlayer().getInventory().add(new ItemStack(NET_CONNECTOR_CABLE.get()));
            }

            broadcastBridgeLinks(level);
        }

        // Runs even when the anchor had no links, dropping any cached bridge element for that
        // position so a later block there gets a new one.
        BridgeWiredElement.invalidate(level, pos);
    }

    // Clear all bridge node cache when chunks unload — nodes on unloaded chunks are stale
    @SubscribeEvent
    public void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Any chunk unload in a server level clears the cache for that whole level, not just the
        // unloaded chunk.
        BridgeWiredElement.invalidateLevel(level);
    }

    @SubscribeEvent
    public void onLevelTick(ServerTickEvent.Pre event) {
        // Pre-increment then modulo: the counter reads 20, 40, 60 and so on on the ticks that run
        // the checks, once per second at 20 ticks per second.
        if (++distanceTickCounter % 20 != 0) return;
        // Walks the static ALL_CONNECTORS collection, so connectors in every dimension are checked
        // from this one server tick.
        for (NetCableConnectorBlockEntity be : NetCableConnectorBlockEntity.ALL_CONNECTORS) {
            be.checkLinkDistances();
        }
    }

    // Handle shears and empty hand disconnect
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        // Work happens only on the server, and only for the main-hand event, so the per-hand
        // events of one click do not both act.
        if (level.isClientSide()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        if (player == null) return;

        ItemStack held = player.getMainHandItem();

        // Shears on a rope endpoint disconnects all bridge links and destroys the ropes
        BlockPos pos = event.getPos();
        // An anchor with no links falls through this branch to the empty-hand check, which then
        // returns because the player holds shears.
        if (held.is(Items.SHEARS) && SimulatedReflect.isAvailable()
                && level.getBlockEntity(pos) != null && SimulatedReflect.isRopeAnchor(level.getBlockEntity(pos))) {
            BridgeLinkWorldSaveData bridgeData = BridgeLinkWorldSaveData.get((ServerLevel) level);
            if (bridgeData.hasAnyLink(pos)) {
                // Same snapshot pattern as onBlockBreak; here both endpoints' ropes are destroyed
                // as well, passing the player when it is a ServerPlayer and null otherwise.
                for (BlockPos linked : Set.copyOf(bridgeData.getLinksFor(pos))) {
                    // Disconnect CC:T wired elements
                    disconnectBridgeNodes((ServerLevel) level, pos, linked);

                    // Destroy both ropes connecting these endpoints
                    Object behaviorA = SimulatedReflect.getRopeHolder(level, pos);
                    Object behaviorB = SimulatedReflect.getRopeHolder(level, linked);
                    ServerPlayer serverPlayer = (player instanceof ServerPlayer s) ? s : null;
                    if (behaviorA != null) SimulatedReflect.destroyRope(behaviorA, serverPlayer, null);
                    if (behaviorB != null) SimulatedReflect.destroyRope(behaviorB, serverPlayer, null);

                    bridgeData.removeLink(pos, linked);
                }

                // Refund one RJ45 cable
                if (!player.getAbilities().instabuild) {
                    player.getInventory().add(new ItemStack(NET_CONNECTOR_CABLE.get()));
                }

                broadcastBridgeLinks((ServerLevel) level);
                player.displayClientMessage(Component.translatable("message.ccrj45.cable.shears_disconnected"), true);
                // Cancelling stops the normal shears use and the block's own right-click handling
                // from running after this.
                event.setCancellationResult(InteractionResult.CONSUME);
                event.setCanceled(true);
                return;
            }
        }

        // Empty hand + sneaking disconnects two connectors (two-click flow)
        if (!player.getMainHandItem().isEmpty()) return;
        if (!player.isShiftKeyDown()) return;

        BlockEntity blockEntity = level.getBlockEntity(event.getPos());
        // Connectors, hubs and huge connectors all take part; the hub and huge connector block
        // entities extend NetCableConnectorBlockEntity.
        if (!(blockEntity instanceof NetCableConnectorBlockEntity secondConnector)) return;

        // The cast holds because client-side calls returned at the top of the method.
        handleEmptyHandDisconnect((ServerLevel) level, player, event, secondConnector);
    }

    private void handleEmptyHandDisconnect(ServerLevel level, Player player,
                                           PlayerInteractEvent.RightClickBlock event,
                                           NetCableConnectorBlockEntity secondConnector) {
        // The persistent data keeps the pending first click between the two clicks; getCompound
        // yields an empty compound when the key is absent, which is read as a first click.
        CompoundTag persistentData = player.getPersistentData();
        CompoundTag disconnectData = persistentData.getCompound(EMPTY_HAND_DISCONNECT_TAG);

        if (!disconnectData.contains(EMPTY_HAND_POS)) {
            // First click: store the selected connector
            UUID uuid = SableHelper.getContainingUUID(secondConnector);
            // The sublevel UUID is written only when the connector sits inside one; otherwise the
            // key is removed so it stays absent.
            disconnectData.putLong(EMPTY_HAND_POS, event.getPos().asLong());
            disconnectData.putString(EMPTY_HAND_DIM, level.dimension().location().toString());
            if (uuid != null) {
                disconnectData.putUUID(EMPTY_HAND_SUB, uuid);
            } else {
                disconnectData.remove(EMPTY_HAND_SUB);
            }
            // The compound is put back because getCompound may have returned a new, detached tag
            // that is not yet stored in the persistent data.
            persistentData.put(EMPTY_HAND_DISCONNECT_TAG, disconnectData);

            player.displayClientMessage(
                    Component.translatable("message.ccrj45.disconnect.select_second"),
                    true
            );
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // Second click: read stored first connector
        String storedDim = disconnectData.getString(EMPTY_HAND_DIM);
        BlockPos storedPos = BlockPos.of(disconnectData.getLong(EMPTY_HAND_POS));
        UUID storedUuid = disconnectData.hasUUID(EMPTY_HAND_SUB) ? disconnectData.getUUID(EMPTY_HAND_SUB) : null;
        // The pending state is cleared before any check, so every second click ends the flow
        // whatever its outcome, and the next sneak-click starts a new selection.
        persistentData.remove(EMPTY_HAND_DISCONNECT_TAG);

        // Links across dimensions are not unlinked here; the stored dimension string must match
        // the current level's exactly.
        if (!storedDim.equals(level.dimension().location().toString())) {
            player.displayClientMessage(
                    Component.translatable("message.ccrj45.disconnect.same_dimension"),
                    true
            );
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // Clicking the same block twice is rejected, and the selection has already been cleared.
        if (storedPos.equals(event.getPos())) {
            player.displayClientMessage(
                    Component.translatable("message.ccrj45.disconnect.pick_different"),
                    true
            );
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // Find first connector
        ResourceLocation firstDim = ResourceLocation.parse(storedDim);
        // The first connector is looked up by dimension, sublevel UUID and position, so one inside
        // a sublevel can be found even if its world position has changed.
        BlockEntity firstBE = SableHelper.findBlockEntity(level, firstDim, storedUuid, storedPos);
        if (!(firstBE instanceof NetCableConnectorBlockEntity firstConnector)) {
            player.displayClientMessage(
                    Component.translatable("message.ccrj45.disconnect.first_missing"),
                    true
            );
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // Build the exact CableLink objects that each side has stored
        UUID secondUuid = SableHelper.getContainingUUID(secondConnector);
        ResourceLocation secondDim = level.dimension().location();

        // First side stores the second connector (with or without its sublevel UUID)
        CableLink expectedAtFirst = new CableLink(secondDim, secondUuid, event.getPos());
        CableLink expectedAtFirstNoUuid = new CableLink(secondDim, null, event.getPos());

        // Second side stores the first connector
        CableLink expectedAtSecond = new CableLink(firstDim, storedUuid, storedPos);
        CableLink expectedAtSecondNoUuid = new CableLink(firstDim, null, storedPos);

        // Each side uses the UUID form when it is linked with that form, else the no-UUID form;
        // for example, a first connector holding (secondDim, null, pos) fails the first test and
        // gets expectedAtFirstNoUuid.
        CableLink actualFirstLink = firstConnector.isLinkedTo(expectedAtFirst)
                ? expectedAtFirst : expectedAtFirstNoUuid;
        CableLink actualSecondLink = secondConnector.isLinkedTo(expectedAtSecond)
                ? expectedAtSecond : expectedAtSecondNoUuid;

        // Only the first side's link is confirmed; when it holds, the second side is unlinked with
        // whichever form was chosen for it, even if neither form matched.
        if (firstConnector.isLinkedTo(actualFirstLink)) {
            firstConnector.unlinkTo(actualFirstLink);
            secondConnector.unlinkTo(actualSecondLink);

            // Each refresh uses that connector's own level and position, so both networks are
            // rebuilt after the unlink.
            NetCableConnectorBlockEntity.refreshConnectedNetwork(firstConnector.getLevel(), storedPos);
            NetCableConnectorBlockEntity.refreshConnectedNetwork(secondConnector.getLevel(), event.getPos());

            player.displayClientMessage(
                    Component.translatable("message.ccrj45.disconnect.success"),
                    true
            );

            // Refund one RJ45 cable to the player
            if (!player.getAbilities().instabuild) {
                player.getInventory().add(new ItemStack(NET_CONNECTOR_CABLE.get()));
            }
        } else {
            player.displayClientMessage(
                    Component.translatable("message.ccrj45.disconnect.not_connected"),
                    true
            );
        }

        // The click is consumed whether or not the two connectors were linked, so the block's
        // normal use never runs on this path.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

}
