// Stand-in for CC: Tweaked's LuaValues (see README).
package dan200.computercraft.api.lua;

import java.nio.ByteBuffer;

public final class LuaValues {
    private LuaValues() {
    }

    /** Lua strings are bytes: each char becomes one byte, '?' when it does not fit. */
    public static ByteBuffer encode(String string) {
        byte[] bytes = new byte[string.length()];
        for (int i = 0; i < bytes.length; i++) {
            char c = string.charAt(i);
            bytes[i] = (byte) (c < 256 ? c : '?');
        }
        return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
    }
}
