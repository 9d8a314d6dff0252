/*
 * Defines a wall-, floor- or ceiling-mounted block whose FACING is taken from the clicked face and
 * selects one of six small boxes pressed against the block it hangs on. Each block gets a
 * connector block entity. Placement and neighbour updates ask that entity to recompute its network
 * connections. Removal on the server tears down links and drops items, unless SableHelper reports
 * the position as migrating. The Sable assembly listener forwards moves into and out of sub-levels
 * to SableHelper before and after the move, so a moved connector skips that teardown.
 */
package net.soltano.cc_rj45.block;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;

import net.soltano.cc_rj45.aero.SableHelper;
import net.soltano.cc_rj45.block.entity.NetCableConnectorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Net cable connector block. {@code FACING} is the clicked face, so the connector is mounted on the
 * block behind it and joins that block's wired network.
 */
public class NetCableConnectorBlock extends Block implements EntityBlock, BlockSubLevelAssemblyListener {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    /**
     * Boxes are in sixteenths of a block: each is a 6x6 square spanning 5..11 and 6 deep against
     * the face opposite FACING. So UP, clicked on the top of the block below, fills y 0..6, and
     * DOWN fills y 10..16.
     */
    private static final VoxelShape SHAPE_UP = Block.box(5, 0, 5, 11, 6, 11);
    private static final VoxelShape SHAPE_DOWN = Block.box(5, 10, 5, 11, 16, 11);
    private static final VoxelShape SHAPE_NORTH = Block.box(5, 5, 10, 11, 11, 16);
    private static final VoxelShape SHAPE_SOUTH = Block.box(5, 5, 0, 11, 11, 6);
    private static final VoxelShape SHAPE_EAST = Block.box(0, 5, 5, 6, 11, 11);
    private static final VoxelShape SHAPE_WEST = Block.box(10, 5, 5, 16, 11, 11);

    public NetCableConnectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be registered here, or the setValue calls in getStateForPlacement would
        // throw for an unknown property.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the top of a block gives UP, so the connector sits on it; the mounted block is
        // always at pos.relative(FACING.getOpposite()).
        return this.defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The switch covers all six Direction values, so no default branch is needed.
        return switch (state.getValue(FACING)) {
            case UP -> SHAPE_UP;
            case DOWN -> SHAPE_DOWN;
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case EAST -> SHAPE_EAST;
            case WEST -> SHAPE_WEST;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // NetCableHubBlock overrides this to supply its own block entity while inheriting shape,
        // placement and removal.
        return new NetCableConnectorBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Runs after super so the new state is already in the level when the connector's network
        // is recomputed from the position.
        NetCableConnectorBlockEntity.refreshConnectedNetwork(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // A wired neighbour placed or removed later joins or leaves through this refresh.
        if (level.getBlockEntity(pos) instanceof NetCableConnectorBlockEntity connector) {
            // Every neighbour update reaches this, not only one from the mounted side, since
            // neighborPos is never checked.
            connector.refreshNetworkConnections();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A connector being moved into or out of a sub-level keeps its links and drops nothing.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel && !SableHelper.isMigrating(pos)
                && level.getBlockEntity(pos) instanceof NetCableConnectorBlockEntity connector) {
            // The condition skips same-block state changes, client levels and migrating positions.
            // It needs the block entity still present, which is why it runs before super.onRemove,
            // which removes it.
            connector.destroyConnections(serverLevel);
            connector.dropItems(serverLevel);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void beforeMove(ServerLevel originLevel, ServerLevel resultingLevel, BlockState newState, BlockPos oldPos, BlockPos newPos) {
        // Called before the block leaves oldPos; afterMove gets the same positions once it sits at
        // newPos, possibly in another level.
        SableHelper.onConnectorBeforeMove(originLevel, resultingLevel, oldPos, newPos);
    }

    @Override
    public void afterMove(ServerLevel originLevel, ServerLevel resultingLevel, BlockState newState, BlockPos oldPos, BlockPos newPos) {
        SableHelper.onConnectorAfterMove(originLevel, resultingLevel, oldPos, newPos);
    }
}
