// Stand-in for CC: Tweaked's wired node implementation (see README).
package dan200.computercraft.shared.wired;

import dan200.computercraft.api.network.wired.WiredElement;
import dan200.computercraft.api.network.wired.WiredNetworkChange;
import dan200.computercraft.api.network.wired.WiredNode;
import dan200.computercraft.api.peripheral.IPeripheral;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of the wired graph. Nodes linked directly or through others form one network; every node
 * sees the peripherals offered by all nodes of its network (its own too), first offer of a name wins.
 */
public final class WiredNodeImpl implements WiredNode {
    /**
     * Neighbour sets, network membership and peripheral maps change here with no locking, unlike
     * CC: Tweaked, whose wired networks take a lock around each change.
     */
    private record Network(Set<WiredNodeImpl> nodes, Map<String, IPeripheral> peripherals) {
    }

    private record Change(Map<String, IPeripheral> peripheralsRemoved, Map<String, IPeripheral> peripheralsAdded)
        implements WiredNetworkChange {
    }

    private final WiredElement element;
    private final Set<WiredNodeImpl> neighbours = new LinkedHashSet<>();
    private Map<String, IPeripheral> offered = Map.of();
    private Network network = new Network(Set.of(this), Map.of());

    public WiredNodeImpl(WiredElement element) {
        this.element = element;
    }

    @Override
    public WiredElement getElement() {
        return element;
    }

    @Override
    public boolean connectTo(WiredNode node) {
        WiredNodeImpl other = (WiredNodeImpl) node;
        // Linking a node to itself returns false here, where CC: Tweaked throws
        // IllegalArgumentException.
        if (other == this || !neighbours.add(other)) return false;
        other.neighbours.add(this);
        if (other.network != network) {
            Set<WiredNodeImpl> touched = new LinkedHashSet<>(network.nodes);
            touched.addAll(other.network.nodes);
            rebuild(touched);
        }
        return true;
    }

    @Override
    public boolean disconnectFrom(WiredNode node) {
        WiredNodeImpl other = (WiredNodeImpl) node;
        if (!neighbours.remove(other)) return false;
        other.neighbours.remove(this);
        rebuild(network.nodes);
        return true;
    }

    @Override
    public boolean remove() {
        if (neighbours.isEmpty()) return false;
        for (WiredNodeImpl other : neighbours) other.neighbours.remove(this);
        neighbours.clear();
        rebuild(network.nodes);
        return true;
    }

    @Override
    public void updatePeripherals(Map<String, IPeripheral> peripherals) {
        offered = new LinkedHashMap<>(peripherals);
        rebuild(network.nodes);
    }

    /** Recomputes the networks of the given nodes (whole networks) by BFS and tells each element what its view gained and lost. */
    private static void rebuild(Collection<WiredNodeImpl> touched) {
        Map<WiredNodeImpl, Map<String, IPeripheral>> before = new LinkedHashMap<>();
        for (WiredNodeImpl node : touched) before.put(node, node.network.peripherals);
        Set<WiredNodeImpl> seen = new HashSet<>();
        for (WiredNodeImpl start : before.keySet()) {
            if (!seen.add(start)) continue;
            Network net = new Network(new LinkedHashSet<>(), new LinkedHashMap<>());
            ArrayDeque<WiredNodeImpl> queue = new ArrayDeque<>(List.of(start));
            while (!queue.isEmpty()) {
                WiredNodeImpl node = queue.poll();
                node.network = net;
                net.nodes.add(node);
                node.offered.forEach(net.peripherals::putIfAbsent);
                for (WiredNodeImpl next : node.neighbours) if (seen.add(next)) queue.add(next);
            }
        }
        before.forEach((node, old) -> {
            Map<String, IPeripheral> now = node.network.peripherals;
            Change change = new Change(missing(old, now), missing(now, old));
            if (!change.peripheralsRemoved.isEmpty() || !change.peripheralsAdded.isEmpty()) node.element.networkChanged(change);
        });
    }

    /** The entries of a that b lacks or binds to a different peripheral. */
    private static Map<String, IPeripheral> missing(Map<String, IPeripheral> a, Map<String, IPeripheral> b) {
        Map<String, IPeripheral> out = new LinkedHashMap<>();
        a.forEach((name, p) -> {
            IPeripheral q = b.get(name);
            if (q == null || q != p && !p.equals(q)) out.put(name, p);
        });
        return out;
    }
}
