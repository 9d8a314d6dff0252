// Stand-in for Minecraft's ResourceKey (see README).
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");
    /**
     * Holds every key strongly; the game's map keeps weak values, so keys no longer referenced
     * elsewhere can be collected.
     */
    private static final Map<ResourceKey<?>, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();
    private final ResourceLocation registry, location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation location) {
        ResourceKey<T> key = new ResourceKey<>(registry, location);
        return (ResourceKey<T>) INTERNED.computeIfAbsent(key, k -> k);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return intern(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return intern(ROOT, location);
    }

    public ResourceLocation location() { return location; }

    public ResourceLocation registry() { return registry; }

    // Equality by content is only used for interning; interned keys are compared by identity.
    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override
    public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
