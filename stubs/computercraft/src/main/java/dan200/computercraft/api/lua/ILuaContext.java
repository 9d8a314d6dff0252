// Stand-in for CC: Tweaked's ILuaContext (see README).
package dan200.computercraft.api.lua;

public interface ILuaContext {
}
