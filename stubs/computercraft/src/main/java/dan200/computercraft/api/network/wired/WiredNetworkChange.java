// Stand-in for CC: Tweaked's WiredNetworkChange (see README).
package dan200.computercraft.api.network.wired;

import dan200.computercraft.api.peripheral.IPeripheral;
import java.util.Map;

public interface WiredNetworkChange {
    Map<String, IPeripheral> peripheralsRemoved();

    Map<String, IPeripheral> peripheralsAdded();
}
