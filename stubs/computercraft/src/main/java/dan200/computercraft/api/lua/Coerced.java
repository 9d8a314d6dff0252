// Stand-in for CC: Tweaked's Coerced (see README).
package dan200.computercraft.api.lua;

public record Coerced<T>(T value) {
}
