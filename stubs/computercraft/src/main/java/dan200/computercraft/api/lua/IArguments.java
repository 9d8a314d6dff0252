// Stand-in for CC: Tweaked's IArguments (see README).
package dan200.computercraft.api.lua;

import java.util.Map;

public interface IArguments {
    int count();

    Object get(int index);

    IArguments drop(int count);

    default String getType(int index) {
        Object value = index < count() ? get(index) : null;
        if (value == null) return "nil";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Number) return "number";
        // A ByteBuffer, which CC: Tweaked reports as "string", falls through to "userdata" here.
        if (value instanceof String) return "string";
        return value instanceof Map ? "table" : "userdata";
    }

    default Object[] getAll() {
        Object[] all = new Object[count()];
        for (int i = 0; i < all.length; i++) all[i] = get(i);
        return all;
    }

    default String getString(int index) throws LuaException {
        Object value = index < count() ? get(index) : null;
        if (value instanceof String s) return s;
        throw new LuaException("bad argument #" + (index + 1) + " (string expected, got " + getType(index) + ")");
    }
}
