// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.server.players.GameProfileCache.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Profiles of everyone who has joined, by id. */
public class GameProfileCache {
    private final Map<UUID, GameProfile> profiles = new ConcurrentHashMap<>();

    public void add(GameProfile profile) { profiles.put(profile.getId(), profile); }
    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(profiles.get(id)); }
}
