// Stand-in for Minecraft's MappedRegistry (see README).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    /**
     * This registry never freezes, unlike Minecraft's MappedRegistry, which throws on registration
     * after freezing.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        ids.put(value, id);
        return value;
    }

    @Override public T get(ResourceLocation id) { return byId.get(id); }
    @Override public ResourceLocation getKey(T value) { return ids.get(value); }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
