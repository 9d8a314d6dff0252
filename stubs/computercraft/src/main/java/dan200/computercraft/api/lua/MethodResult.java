// Stand-in for CC: Tweaked's MethodResult (see README).
package dan200.computercraft.api.lua;

public final class MethodResult {
    private final Object[] result;

    private MethodResult(Object[] result) {
        this.result = result;
    }

    public static MethodResult of() {
        // Empty array here; CC: Tweaked's getResult gives null instead.
        return new MethodResult(new Object[0]);
    }

    public static MethodResult of(Object value) {
        return new MethodResult(new Object[] {value});
    }

    public static MethodResult of(Object... values) {
        return new MethodResult(values);
    }

    public Object[] getResult() {
        return result;
    }
}
