// Stand-in for Cloth Config AutoConfig (small working replacement): me.shedaniel.autoconfig.serializer.GsonConfigSerializer.
package me.shedaniel.autoconfig.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

/** {@code <config folder>/<@Config name>.json}; keys missing from the file keep the class's defaults. */
public class GsonConfigSerializer<T extends ConfigData> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Config definition;
    private final Class<T> configClass;

    public GsonConfigSerializer(Config definition, Class<T> configClass) {
        this.definition = definition;
        this.configClass = configClass;
    }

    private Path path() { return Platform.getConfigFolder().resolve(definition.name() + ".json"); }

    public void serialize(T config) {
        try {
            Files.createDirectories(path().getParent());
            Files.writeString(path(), GSON.toJson(config));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the file, or writes and returns the defaults when there is none. */
    public T deserialize() {
        try {
            if (Files.exists(path())) return GSON.fromJson(Files.readString(path()), configClass);
            T config = configClass.getDeclaredConstructor().newInstance();
            serialize(config);
            return config;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
