// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.Registry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Id ↔ value maps plus tags (lists of values) the host fills. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Supplier<T> fallback;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

    /** {@code fallback} (may be null) answers get() for unknown ids, as the game's defaulted registries do. */
    public Registry(ResourceKey<? extends Registry<T>> key, Supplier<T> fallback) { this.key = key; this.fallback = fallback; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public T get(ResourceLocation id) { T v = byId.get(id); return v != null || fallback == null ? v : fallback.get(); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public ResourceLocation getKey(T value) { return ids.get(value); }

    /** Host: puts registered entries into a tag. */
    public void addToTag(TagKey<T> tag, ResourceLocation... members) {
        for (ResourceLocation id : members) {
            T v = byId.get(id);
            if (v != null) tags.computeIfAbsent(tag, k -> new ArrayList<>()).add(() -> v);
        }
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return tags.getOrDefault(tag, List.of()); }
}
