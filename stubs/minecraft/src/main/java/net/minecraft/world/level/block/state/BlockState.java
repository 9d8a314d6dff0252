// Stand-in for Minecraft's BlockState: a block with property values (see README).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean hasBlockEntity() { return block instanceof EntityBlock; }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property);
        // Each call builds a new state, where the game returns one shared instance per
        // combination, so compare states here with equals, not ==.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return block.getShape(this, level, pos, CollisionContext.empty()); }
    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moving) { block.onPlace(this, level, pos, oldState, moving); }
    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moving) { block.onRemove(this, level, pos, newState, moving); }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean moving) {
        block.neighborChanged(this, level, pos, neighborBlock, neighborPos, moving);
    }

    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return Objects.hash(block, values); }
    @Override public String toString() { return block + "" + values; }
}
