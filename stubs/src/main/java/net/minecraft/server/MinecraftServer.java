// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.server.MinecraftServer.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

/** The game server: three dimensions, players, commands; saved data lives under the world folder. */
public class MinecraftServer {
    private final Path worldPath;
    private final boolean hardcore;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private Difficulty difficulty = Difficulty.NORMAL;
    private GameProfile singleplayerProfile;

    /** Host: a world in {@code worldPath} (created or reopened) with the given seed. */
    public MinecraftServer(Path worldPath, long seed, boolean hardcore) {
        this.worldPath = worldPath;
        this.hardcore = hardcore;
        for (ResourceKey<Level> k : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            String folder = k == Level.OVERWORLD ? "data" : k == Level.NETHER ? "DIM-1/data" : "DIM1/data";
            levels.put(k, new ServerLevel(this, k, seed, worldPath.resolve(folder)));
        }
    }

    public Path getWorldPath() { return worldPath; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public boolean isHardcore() { return hardcore; }

    /** Host: makes this an integrated (singleplayer) server owned by {@code profile}. */
    public void setSingleplayerProfile(GameProfile profile) { singleplayerProfile = profile; }
    public boolean isSingleplayer() { return singleplayerProfile != null; }
    public boolean isSingleplayerOwner(GameProfile profile) { return isSingleplayer() && Objects.equals(profile, singleplayerProfile); }

    public void setDifficulty(Difficulty difficulty, boolean forced) { this.difficulty = difficulty; }
    public Difficulty getDifficulty() { return difficulty; }

    /** Host, each tick: loads the chunks within {@code chunkRadius} of the players, then ticks every level. */
    public void tick(int chunkRadius) {
        for (ServerLevel level : levels.values()) {
            level.loadChunksAroundPlayers(chunkRadius);
            level.tick();
        }
    }

    /** Host: writes every level's dirty saved data under the world folder. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
    }
}
