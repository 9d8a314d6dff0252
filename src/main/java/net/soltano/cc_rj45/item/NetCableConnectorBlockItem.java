package net.soltano.cc_rj45.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item of the connector, the hub and the huge connector.
 */
public class NetCableConnectorBlockItem extends BlockItem {
    public NetCableConnectorBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
