// Stand-in host (plain): the start, doing what FML and the game do around the mod.
package standin;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.mojang.authlib.GameProfile;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.common.*;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import java.io.*;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import xaero.common.XaeroMinimapSession;
import xaero.map.WorldMapSession;
import xaero.map.core.XaeroWorldMapCore;

public final class Launcher {
    public static MinecraftServer server;
    public static ServerPlayer player;
    public static Minecraft mc;
    public static IEventBus modBus;
    /** Where everything the player sees goes (tests may swap it). */
    public static Consumer<String> out = System.out::println;

    // The mods this host stands in for; those the toml depends on count as loaded.
    private static final Set<String> HOSTED = Set.of("neoforge", "minecraft", "cobblemon", "architectury",
            "cloth_config", "xaerominimap", "xaeroworldmap", "rctmod");
    // The singleplayer owner, fixed so a world's saved data matches them across restarts.
    private static final GameProfile PROFILE = new GameProfile(UUID.fromString("f1d2a6b0-7c4e-3b1a-9c55-2e8d0f6a4b13"), "Player");
    private static final int VIEW = 10; // chunk radius loaded around the player (the default view distance)
    private static boolean booted;

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        ClassLoader own = Launcher.class.getClassLoader();
        if (!(own instanceof MixinClassLoader)) {
            // As FML does: Mixin first, then the game runs inside the transforming loader.
            ClassLoader l = MixinBoot.boot(MixinBoot.modsTomlConfigs());
            Thread.currentThread().setContextClassLoader(l);
            Class.forName(Launcher.class.getName(), true, l).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        Thread.currentThread().setContextClassLoader(own);
        List<String> a = new ArrayList<>(List.of(args));
        int i = a.indexOf("--world");
        Path world = i >= 0 && i + 1 < a.size() ? Path.of(a.remove(i + 1)) : null;
        a.remove("--world");
        boolean hardcore = a.remove("--hardcore"); // for a new world, as on the create-world screen
        bootMod();
        // A first argument with a dot and no leading dash names a class whose main runs against a
        // started server, in a temporary world unless --world is given; the server stops even if
        // that main throws.
        if (!a.isEmpty() && a.get(0).contains(".") && !a.get(0).startsWith("-")) {
            startServer(world != null ? world : Files.createTempDirectory("standin-world"), hardcore);
            try {
                Class.forName(a.get(0), true, own).getMethod("main", String[].class)
                        .invoke(null, (Object) a.subList(1, a.size()).toArray(new String[0]));
            } finally {
                stopServer();
            }
            return;
        }
        world = world != null ? world : Path.of("run");
        startServer(world, hardcore);
        // Stdin is read on its own thread; commands and ticks all run on this one, 20 ticks a second.
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String s; (s = in.readLine()) != null; ) lines.add(s.trim());
            } catch (IOException ignored) {
            }
            lines.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        out.accept("[host] World " + world.toAbsolutePath() + " started. Type /commands, or quit.");
        for (long next = System.nanoTime(); ; ) {
            String s = lines.poll(); // at most one line a tick, as a player types them
            if ("quit".equals(s)) {
                stopServer();
                out.accept("[host] Stopped, world saved.");
                return;
            }
            if (s != null && s.startsWith("/")) command(s);
            else if (s != null && !s.isEmpty()) out.accept("[host] Commands start with '/'; 'quit' stops.");
            tick(1);
            // Minecraft instead runs late ticks back to back to catch up.
            long wait = (next += 50_000_000L) - System.nanoTime();
            if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait);
            else next = System.nanoTime(); // behind: no catching up
        }
    }

    public static synchronized void bootMod() {
        if (booted) return;
        booted = true;
        try {
            ClassLoader cl = Launcher.class.getClassLoader();
            URL toml = Objects.requireNonNull(cl.getResource("META-INF/neoforge.mods.toml"), "no neoforge.mods.toml");
            String text;
            try (InputStream in = toml.openStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            // The first modId is the [[mods]] entry's, the rest its dependencies'.
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            if (!m.find()) throw new IllegalStateException("No modId in " + toml);
            String modId = m.group(1);
            // Of the dependencies, only those this host stands in for count as loaded; FML would
            // refuse to start when a required one is absent.
            Platform.LOADED_MODS.add(modId);
            while (m.find()) if (HOSTED.contains(m.group(1))) Platform.LOADED_MODS.add(m.group(1));
            // Always the client side: a dedicated server is never imitated.
            FMLEnvironment.dist = Dist.CLIENT;
            Platform.configFolder = Path.of(System.getProperty("standin.config", "config"));
            // Registered by the game and the other mods before ours constructs (class init registers the first two).
            Objects.requireNonNull(PokemonEntity.TYPE);
            Objects.requireNonNull(EmptyPokeBallEntity.TYPE);
            TrainerMob.registerType();
            XaeroMinimapSession.current = new XaeroMinimapSession();
            XaeroWorldMapCore.currentSession = new WorldMapSession();
            mc = Minecraft.getInstance();
            mc.out = s -> out.accept(s);
            modBus = BusBuilder.builder().build();
            // Only a constructor taking just the IEventBus is looked for; FML also accepts
            // constructors taking the ModContainer or Dist.
            findModClass(toml, modId).getConstructor(IEventBus.class).newInstance(modBus);
        } catch (Exception e) {
            throw e instanceof RuntimeException r ? r : new IllegalStateException("Mod construction failed", e);
        }
    }

    // FML finds the @Mod class by scanning the mod file: here the directory or jar holding the toml.
    private static Class<?> findModClass(URL toml, String modId) throws Exception {
        URI u = toml.toURI();
        try (FileSystem jar = u.getScheme().equals("jar") ? FileSystems.newFileSystem(u, Map.of()) : null) {
            Path root = Path.of(u).getParent().getParent();
            List<Path> files;
            try (Stream<Path> w = Files.walk(root)) { files = w.filter(f -> f.toString().endsWith(".class")).toList(); }
            for (Path f : files) {
                if (!new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
                String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                Class<?> c = Class.forName(name, false, Launcher.class.getClassLoader());
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) return c;
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class next to " + toml);
    }

    public static void startServer(Path world, boolean hardcore) {
        if (server != null) stopServer();
        bootMod();
        // level.txt stands for level.dat: a new world takes seed and hardcore, a reopened one keeps its own.
        Properties level = new Properties();
        try {
            Files.createDirectories(world);
            if (Files.exists(world.resolve("level.txt"))) try (Reader r = Files.newBufferedReader(world.resolve("level.txt"))) { level.load(r); }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = new MinecraftServer(world, Long.parseLong(level.getProperty("seed", "12345")),
                Boolean.parseBoolean(level.getProperty("hardcore", String.valueOf(hardcore))));
        if (level.containsKey("spawn")) server.overworld().setDefaultSpawnPos(BlockPos.of(Long.parseLong(level.getProperty("spawn"))), 0);
        saveLevel();
        server.setSingleplayerProfile(PROFILE);
        CommandRegistrationEvent.EVENT.invoker().register(server.getCommands().getDispatcher(), null, null);
        // The spawn chunks (spawnChunkRadius 2) load before the server counts as started.
        ServerLevel ow = server.overworld();
        ChunkPos c = new ChunkPos(ow.getSharedSpawnPos());
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) ow.getChunk(c.x + dx, c.z + dz);
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(server);

        player = new ServerPlayer(server, ow, PROFILE);
        // Always level 4, as for a singleplayer owner with cheats on; Minecraft gives the owner no
        // operator rights when cheats are off.
        player.permissionLevel = 4;
        player.out = s -> out.accept(s);
        server.getPlayerList().placeNewPlayer(player);
        NetworkManager.localPlayer = player;
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
        // Client-side commands go straight to command() on the server, with no connection in
        // between.
        mc.player = new LocalPlayer(new ClientPacketListener(cmd -> command("/" + cmd)));
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(mc.player);
    }

    public static void tick(int n) {
        // Stops early if the server is stopped during a tick.
        for (int i = 0; i < n && server != null; i++) {
            server.tick(VIEW); // loads chunks around the player (ChunkEvent.Load), ticks the levels
            TickEvent.SERVER_POST.invoker().tick(server);
            mc.tick();
        }
    }

    public static void command(String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    public static void stopServer() {
        if (server == null) return;
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        server.getPlayerList().remove(player);
        NetworkManager.localPlayer = null;
        LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(server);
        server.saveAll();
        saveLevel();
        mc.setScreen(null);
        mc.player = null;
        server = null;
        player = null;
    }

    private static void saveLevel() {
        Properties level = new Properties();
        level.setProperty("seed", String.valueOf(server.overworld().getSeed()));
        level.setProperty("hardcore", String.valueOf(server.isHardcore()));
        level.setProperty("spawn", String.valueOf(server.overworld().getSharedSpawnPos().asLong()));
        try (Writer w = Files.newBufferedWriter(server.getWorldPath().resolve("level.txt"))) {
            level.store(w, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
