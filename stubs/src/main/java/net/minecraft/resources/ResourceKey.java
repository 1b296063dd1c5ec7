// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.resources.ResourceKey.
package net.minecraft.resources;

import java.util.Objects;
import net.minecraft.core.Registry;

/** A registry name plus a location; equal keys name the same entry. */
public final class ResourceKey<T> {
    private final ResourceLocation registry, location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) { this.registry = registry; this.location = location; }

    /**
     * Each call makes a new key compared by value; the game interns keys, so equal keys are the
     * same instance.
     */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), location);
    }

    public ResourceLocation location() { return location; }
    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location); }
    @Override public int hashCode() { return Objects.hash(registry, location); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
