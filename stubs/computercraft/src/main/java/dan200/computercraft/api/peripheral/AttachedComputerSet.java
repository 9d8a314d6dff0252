// Stand-in for CC: Tweaked's AttachedComputerSet (see README).
package dan200.computercraft.api.peripheral;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class AttachedComputerSet {
    private final Set<IComputerAccess> computers = new CopyOnWriteArraySet<>();

    public void add(IComputerAccess computer) {
        computers.add(computer);
    }

    public void remove(IComputerAccess computer) {
        computers.remove(computer);
    }

    public void queueEvent(String event, Object... arguments) {
        for (IComputerAccess computer : computers) computer.queueEvent(event, arguments);
    }
}
