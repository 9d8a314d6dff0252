// Stand-in for CC: Tweaked's mod class and its registrations (see README).
package dan200.computercraft.shared;

import dan200.computercraft.api.network.wired.WiredElementCapability;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Only a normal computer and a full wired modem are registered here. Their blocks use default
 * properties and have no block entity ticker, unlike CC: Tweaked's, which set a strength and tick
 * computers on the server. The creative tab is built with no title, icon or items.
 */
@Mod("computercraft")
public final class ComputerCraft {
    public static final String MOD_ID = "computercraft";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    public static final DeferredBlock<Block> WIRED_MODEM_FULL = BLOCKS.registerBlock("wired_modem_full", id -> new HostBlock(WiredModemFullBlockEntity::new));
    public static final DeferredBlock<Block> COMPUTER_NORMAL = BLOCKS.registerBlock("computer_normal", id -> new HostBlock(ComputerBlockEntity::new));
    public static final DeferredItem<BlockItem> WIRED_MODEM_FULL_ITEM = ITEMS.registerItem("wired_modem_full", p -> new BlockItem(WIRED_MODEM_FULL.get(), p), new Item.Properties());
    public static final DeferredItem<BlockItem> COMPUTER_NORMAL_ITEM = ITEMS.registerItem("computer_normal", p -> new BlockItem(COMPUTER_NORMAL.get(), p), new Item.Properties());
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WiredModemFullBlockEntity>> WIRED_MODEM_FULL_BE = BLOCK_ENTITIES.register(
        "wired_modem_full", () -> BlockEntityType.Builder.of(WiredModemFullBlockEntity::new, WIRED_MODEM_FULL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ComputerBlockEntity>> COMPUTER_NORMAL_BE = BLOCK_ENTITIES.register(
        "computer_normal", () -> BlockEntityType.Builder.of(ComputerBlockEntity::new, COMPUTER_NORMAL.get()).build(null));
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("tab", () -> CreativeModeTab.builder().build());

    public ComputerCraft(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        TABS.register(modBus);
        // The full modem joins cables on every side.
        modBus.addListener(RegisterCapabilitiesEvent.class,
            e -> e.registerBlockEntity(WiredElementCapability.get(), WIRED_MODEM_FULL_BE.get(), (be, side) -> be));
    }

    /** The host's blocks: the work is done by their block entities. */
    private static final class HostBlock extends Block implements EntityBlock {
        private final BiFunction<BlockPos, BlockState, BlockEntity> factory;

        HostBlock(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
            super(BlockBehaviour.Properties.of());
            this.factory = factory;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return factory.apply(pos, state);
        }
    }
}
