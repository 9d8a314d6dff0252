// Stand-in for CC: Tweaked's LuaTask (see README).
package dan200.computercraft.api.lua;

@FunctionalInterface
public interface LuaTask {
    Object[] execute() throws LuaException;
}
