// Stand-in for Minecraft's Block (see README).
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    /** The flag of setBlock and sendBlockUpdated that sends the change to clients. */
    public static final int UPDATE_CLIENTS = 2;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** Drops a stack as an item entity at the block's centre, on the server only. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The game also checks the block-drop game rule and adds a small random offset, and this
        // stub does neither.
        if (level.isClientSide || stack.isEmpty()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    @Override
    public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }

    public String getDescriptionId() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
