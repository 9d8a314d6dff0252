package net.soltano.cc_rj45.block;

import net.soltano.cc_rj45.block.entity.NetCableHubBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Net cable hub block: a connector with four cable slots that offers its network's peripherals to
 * the computer it is mounted on.
 */
public class NetCableHubBlock extends NetCableConnectorBlock {
    public NetCableHubBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NetCableHubBlockEntity(pos, state);
    }
}
