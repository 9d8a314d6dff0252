// Stand-in for Minecraft's Component (see README).
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(true, key, args); }

    static MutableComponent literal(String text) { return new MutableComponent(false, text, new Object[0]); }
}
