// Stand-in for Sable's assembly of blocks into a new sub-level (see README).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class SubLevelAssembler {
    // Assembles in place: the sub-level first shows its blocks where they were.
    public static SubLevel assemble(ServerLevel level, Collection<BlockPos> blocks) {
        return assemble(level, blocks, Vec3.atLowerCornerOf(min(blocks)));
    }

    // Moves the blocks into a new sub-level's plot; `pose` is where their lowest corner shows.
    public static SubLevel assemble(ServerLevel level, Collection<BlockPos> blocks, Vec3 pose) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        SubLevel sub = new SubLevel(level, UUID.randomUUID(), container.nextPlot(), min(blocks), pose);
        container.add(sub);
        Level client = level.getClientLevel();
        if (client != null) SubLevelContainer.getContainer(client).add(sub.mirror = new ClientSubLevel(client, sub));
        List<BlockPos> from = List.copyOf(blocks);
        List<BlockState> states = new ArrayList<>();
        for (BlockPos p : from) {
            BlockState s = level.getBlockState(p);
            states.add(s);
            if (s.getBlock() instanceof BlockSubLevelAssemblyListener l) l.beforeMove(level, level, s, p, sub.toPlot(p));
        }
        var registries = level.registryAccess();
        for (int i = 0; i < from.size(); i++) {
            BlockPos np = sub.toPlot(from.get(i));
            BlockState s = states.get(i);
            BlockEntity be = level.getBlockEntity(from.get(i));
            CompoundTag tag = be == null ? null : be.saveWithFullMetadata(registries);
            level.setBlock(np, s, 3);
            BlockEntity moved = level.getBlockEntity(np);
            if (tag != null && moved != null) {
                moved.loadWithComponents(tag, registries);
                moved.setChanged();
                level.sendBlockUpdated(np, s, s, 3);
            }
        }
        for (BlockPos p : from) level.removeBlock(p, true);
        for (int i = 0; i < from.size(); i++) {
            BlockPos p = from.get(i);
            if (states.get(i).getBlock() instanceof BlockSubLevelAssemblyListener l) l.afterMove(level, level, states.get(i), p, sub.toPlot(p));
        }
        return sub;
    }

    private static BlockPos min(Collection<BlockPos> blocks) {
        int x = Integer.MAX_VALUE, y = x, z = x;
        for (BlockPos p : blocks) {
            x = Math.min(x, p.getX());
            y = Math.min(y, p.getY());
            z = Math.min(z, p.getZ());
        }
        return new BlockPos(x, y, z);
    }
}
