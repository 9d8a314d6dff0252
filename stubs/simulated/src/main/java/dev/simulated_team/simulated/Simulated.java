// Stand-in for Simulated's mod class (see README).
package dev.simulated_team.simulated;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlock;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("simulated")
public class Simulated {
    static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "simulated");
    static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "simulated");

    public static final DeferredHolder<Block, RopeStrandHolderBlock> ROPE_CONNECTOR = BLOCKS.register("rope_connector",
        () -> new RopeStrandHolderBlock(() -> Simulated.ROPE_CONNECTOR_TYPE.get()));
    public static final DeferredHolder<Block, RopeStrandHolderBlock> ROPE_WINCH = BLOCKS.register("rope_winch",
        () -> new RopeStrandHolderBlock(() -> Simulated.ROPE_WINCH_TYPE.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RopeStrandHolderBlockEntity>> ROPE_CONNECTOR_TYPE =
        TYPES.register("rope_connector", () -> BlockEntityType.Builder.of(RopeStrandHolderBlockEntity::new, ROPE_CONNECTOR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RopeStrandHolderBlockEntity>> ROPE_WINCH_TYPE =
        TYPES.register("rope_winch", () -> BlockEntityType.Builder.of(RopeStrandHolderBlockEntity::new, ROPE_WINCH.get()).build(null));

    public Simulated(IEventBus modBus) {
        BLOCKS.register(modBus);
        TYPES.register(modBus);
    }
}
