package net.soltano.cc_rj45.block.entity;

import net.soltano.cc_rj45.CCRJ45;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Connector variant that accepts up to four links; its cable port sits 0.4046875 of a block from
 * the mounting face.
 */
public class NetCableHubBlockEntity extends NetCableConnectorBlockEntity {

    public NetCableHubBlockEntity(BlockPos pos, BlockState blockState) {
        super(CCRJ45.NET_CABLE_HUB_BE.get(), pos, blockState);
    }

    @Override
    public int getMaxConnections() {
        return 4;
    }

    @Override
    public double getCablePortOffset() {
        return 0.4046875;
    }
}
