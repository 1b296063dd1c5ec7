// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.syncher.SynchedEntityData.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    /** A new key; entities read {@code defaultValue} until they set one. */
    public static <T> EntityDataAccessor<T> defineId(T defaultValue) { return new EntityDataAccessor<>(defaultValue); }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) { return values.containsKey(key) ? (T) values.get(key) : key.defaultValue; }

    public <T> void set(EntityDataAccessor<T> key, T value) { values.put(key, value); }
}
