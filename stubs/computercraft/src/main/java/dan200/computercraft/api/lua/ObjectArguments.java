// Stand-in for CC: Tweaked's ObjectArguments (see README).
package dan200.computercraft.api.lua;

import java.util.Arrays;

public final class ObjectArguments implements IArguments {
    private final Object[] values;

    public ObjectArguments(Object... values) {
        this.values = values;
    }

    @Override
    public int count() {
        return values.length;
    }

    @Override
    public Object get(int index) {
        return index < values.length ? values[index] : null;
    }

    @Override
    public IArguments drop(int count) {
        // A negative count acts as 0 here; CC: Tweaked throws instead.
        return new ObjectArguments(Arrays.copyOfRange(values, Math.min(Math.max(count, 0), values.length), values.length));
    }
}
