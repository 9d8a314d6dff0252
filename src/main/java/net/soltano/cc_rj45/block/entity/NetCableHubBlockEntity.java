/*
 * Turns the connector block entity into a four-link hub that also exposes a peripheral. The wired
 * network reports each change through networkChanged. The hub keeps a running map of the network's
 * peripherals by name and passes the whole map to its peripheral after each change.
 */
package net.soltano.cc_rj45.block.entity;

import dan200.computercraft.api.network.wired.WiredNetworkChange;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.HashMap;
import java.util.Map;

import net.soltano.cc_rj45.CCRJ45;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class NetCableHubBlockEntity extends NetCableConnectorBlockEntity {
    /**
     * This instance is created once with the entity, and getPeripheral always returns it.
     */
    private final NetCableHubPeripheral peripheral = new NetCableHubPeripheral(this);
    /** The peripherals of the hub's wired network, kept from the network's change reports. */
    private final Map<String, IPeripheral> remotePeripherals = new HashMap<>();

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

    public NetCableHubPeripheral getPeripheral() {
        return peripheral;
    }

    @Override
    public void networkChanged(WiredNetworkChange change) {
        // Removals are applied before additions. A name that is both removed and added in one
        // change therefore ends up holding the added peripheral.
        remotePeripherals.keySet().removeAll(change.peripheralsRemoved().keySet());
        remotePeripherals.putAll(change.peripheralsAdded());
        peripheral.updateRemotePeripherals(remotePeripherals);
    }
}
