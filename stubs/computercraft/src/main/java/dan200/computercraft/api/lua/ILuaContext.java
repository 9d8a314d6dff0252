// Stand-in for CC: Tweaked's ILuaContext (see README).
package dan200.computercraft.api.lua;

public interface ILuaContext {
    /** Runs the task on the server thread; the computer gets its values once it has run. */
    MethodResult executeMainThreadTask(LuaTask task) throws LuaException;
}
