// Stand-in for Architectury (small working replacement): dev.architectury.platform.Platform.
package dev.architectury.platform;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/** The host fills LOADED_MODS and may point configFolder elsewhere (tests use a temp folder). */
public final class Platform {
    public static final Set<String> LOADED_MODS = new HashSet<>();
    public static Path configFolder = Path.of("config");

    private Platform() {}

    public static boolean isModLoaded(String id) { return LOADED_MODS.contains(id); }

    public static Path getConfigFolder() { return configFolder; }
}
