/*
 * Sets up a larger connector variant by overriding only the per-type values the shared connector
 * base class reads. It allows two links and takes its maximum link length from the config. It also
 * draws a 0.14-wide dark grey cable (RGB 40, 40, 40) from its own port offset.
 */
package net.soltano.cc_rj45.block.entity;

import net.soltano.cc_rj45.CCRJ45;
import net.soltano.cc_rj45.Config;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class NetCableConnectorHugeBlockEntity extends NetCableConnectorBlockEntity {

    public NetCableConnectorHugeBlockEntity(BlockPos pos, BlockState blockState) {
        super(CCRJ45.NET_CABLE_CONNECTOR_HUGE_BE.get(), pos, blockState);
    }

    @Override
    public int getMaxConnections() {
        return 2;
    }

    @Override
    public int getMaxLinkDistance() {
        return Config.connectorHugeMaxCableLength();
    }

    @Override
    public double getCablePortOffset() {
        // This is the distance of the port along the facing axis. For a connector facing UP, the
        // renderer places the port at (0.5, 0.38125, 0.5) in the block.
        return 0.38125;
    }

    @Override
    public float getCableWidth() {
        return 0.14f;
    }

    @Override
    public int getCableColorR() {
        return 40;
    }

    @Override
    public int getCableColorG() {
        return 40;
    }

    @Override
    public int getCableColorB() {
        return 40;
    }
}
