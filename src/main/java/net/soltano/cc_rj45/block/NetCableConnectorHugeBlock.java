/*
 * Builds the collision and outline shape of a larger connector from two state values: FACING,
 * taken from the face clicked during placement, and HORIZONTAL_FACING, taken from the player's
 * horizontal direction. getShape uses HORIZONTAL_FACING only when the block sits on a floor or
 * ceiling, to turn the box north-south or east-west; wall placements get one fixed box per side.
 * Placement also creates the matching huge block entity.
 */
package net.soltano.cc_rj45.block;

import net.soltano.cc_rj45.block.entity.NetCableConnectorHugeBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Huge net cable connector block. Floor and ceiling placements use the
 * {@code horizontal_facing} state property to pick a north-south or east-west shape.
 */
public class NetCableConnectorHugeBlock extends NetCableConnectorBlock {
    /**
     * Stored for every placement, but read only when FACING is UP or DOWN.
     */
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("horizontal_facing", Direction.Plane.HORIZONTAL);

    // Shapes for facing UP
    private static final VoxelShape SHAPE_UP_NS = Block.box(1, 0, 4, 15, 10, 12);
    /**
     * Box coordinates are in sixteenths of a block: the NS box spans x 1–15 and z 4–12, and the EW
     * box swaps those ranges, each 10 high from the floor.
     */
    private static final VoxelShape SHAPE_UP_EW = Block.box(4, 0, 1, 12, 10, 15);
    // Shapes for facing DOWN
    private static final VoxelShape SHAPE_DOWN_NS = Block.box(1, 6, 4, 15, 16, 12);
    /**
     * Same footprints as the UP boxes, shifted to hang from the ceiling at y 6–16.
     */
    private static final VoxelShape SHAPE_DOWN_EW = Block.box(4, 6, 1, 12, 16, 15);
    // Shapes for horizontal facings
    private static final VoxelShape SHAPE_NORTH = Block.box(1, 4, 6, 15, 12, 16);
    /**
     * Each wall box runs 10 deep from the side opposite the clicked face; NORTH covers z 6–16,
     * which touches the block to the south.
     */
    private static final VoxelShape SHAPE_SOUTH = Block.box(1, 4, 0, 15, 12, 10);
    private static final VoxelShape SHAPE_EAST = Block.box(0, 4, 1, 10, 12, 15);
    private static final VoxelShape SHAPE_WEST = Block.box(6, 4, 1, 16, 12, 15);

    public NetCableConnectorHugeBlock(BlockBehaviour.Properties properties) {super(properties);}

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Must follow the super call, because setValue on a property the builder never registered
        // throws.
        builder.add(HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Determine facing based on the side of the block that was clicked.
        return this.defaultBlockState()
                .setValue(FACING, context.getClickedFace())
                .setValue(HORIZONTAL_FACING, context.getHorizontalDirection());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);

        if (facing == Direction.UP) {
            Direction horizontalFacing = state.getValue(HORIZONTAL_FACING);
            // A player facing west yields SHAPE_UP_EW; north or south yields SHAPE_UP_NS.
            return (horizontalFacing == Direction.EAST || horizontalFacing == Direction.WEST) ? SHAPE_UP_EW : SHAPE_UP_NS;
        } else if (facing == Direction.DOWN) {
            Direction horizontalFacing = state.getValue(HORIZONTAL_FACING);
            return (horizontalFacing == Direction.EAST || horizontalFacing == Direction.WEST) ? SHAPE_DOWN_EW : SHAPE_DOWN_NS;
        } else {
            return switch (facing) {
                case NORTH -> SHAPE_NORTH;
                case SOUTH -> SHAPE_SOUTH;
                case EAST  -> SHAPE_EAST;
                case WEST  -> SHAPE_WEST;
                // UP and DOWN are handled above, so this branch only completes the switch.
                default    -> SHAPE_UP_NS;
            };
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NetCableConnectorHugeBlockEntity(pos, state);
    }
}
