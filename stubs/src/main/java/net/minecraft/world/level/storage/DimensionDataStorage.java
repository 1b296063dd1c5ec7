// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.storage.DimensionDataStorage.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data of one dimension, cached per key and kept as &lt;folder&gt;/&lt;key&gt;.dat (see NbtIo). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) { this.folder = folder; this.registries = registries; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String key) {
        return (T) cache.computeIfAbsent(key, k -> {
            Path file = folder.resolve(k + ".dat");
            if (!Files.exists(file)) return factory.constructor().get();
            try {
                // The factory's DataFixTypes is ignored, so saved data loads as written, without
                // Minecraft's data fixing.
                return factory.deserializer().apply(NbtIo.read(file).getCompound("data"), registries);
            } catch (IOException e) {
                // A read error throws here, where Minecraft logs it and starts a fresh entry.
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every dirty entry. */
    public void save() {
        cache.forEach((key, data) -> {
            if (!data.isDirty()) return;
            CompoundTag file = new CompoundTag();
            file.put("data", data.save(new CompoundTag(), registries));
            try {
                NbtIo.write(file, folder.resolve(key + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
