// Stand-in for Minecraft's TagKey; the host binds its members as a data pack would (see README).
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceLocation location;
    private final Set<T> members = new HashSet<>();

    private TagKey(ResourceLocation location) { this.location = location; }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(location);
    }

    public ResourceLocation location() { return location; }
    public void bind(T value) { members.add(value); }
    public boolean contains(T value) { return members.contains(value); }
}
