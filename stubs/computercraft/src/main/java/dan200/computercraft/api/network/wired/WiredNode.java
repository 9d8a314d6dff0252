// Stand-in for CC: Tweaked's WiredNode (see README).
package dan200.computercraft.api.network.wired;

import dan200.computercraft.api.peripheral.IPeripheral;
import java.util.Map;

public interface WiredNode {
    WiredElement getElement();

    boolean connectTo(WiredNode node);

    boolean disconnectFrom(WiredNode node);

    boolean remove();

    void updatePeripherals(Map<String, IPeripheral> peripherals);
}
