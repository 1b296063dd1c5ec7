// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * One dimension. Terrain is a height function of x, z from the seed (water below sea level in the
 * overworld, flat elsewhere); placed blocks are kept sparsely on top of it.
 */
public class ServerLevel extends Level {
    public static final int SEA_LEVEL = 63;
    private static final TagKey<Structure> VILLAGE = TagKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace("village"));

    private final MinecraftServer server;
    private final long seed;
    private final RandomSource random;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<StructureStart> starts = new ArrayList<>();
    private final StructureManager structureManager = new StructureManager(starts);
    private final StructureTemplateManager templates = new StructureTemplateManager();
    private final DimensionDataStorage dataStorage;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>();
    private final Map<Long, List<StructureStart>> pendingStarts = new HashMap<>();
    final Map<Long, ChunkAccess> chunks = new HashMap<>();
    final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private BlockPos spawn;

    /** Host: {@code dataFolder} holds this dimension's saved data. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        random = new RandomSource(seed);
        dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
        spawn = new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    public MinecraftServer getServer() { return server; }
    public RegistryAccess registryAccess() { return server.registryAccess(); }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public StructureTemplateManager getStructureManager() { return templates; }
    public StructureManager structureManager() { return structureManager; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public long getSeed() { return seed; }
    public RandomSource getRandom() { return random; }
    /**
     * Both build limits are fixed for every dimension here; in the game the Nether and the End
     * span y 0 to 256.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public BlockPos getSharedSpawnPos() { return spawn; }
    /**
     * The angle is ignored here; the game stores it with the spawn position.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) { spawn = pos; }

    // ---- blocks ----

    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos.asLong());
        if (placed != null) return placed;
        // Below the build floor this still returns terrain blocks, where the game gives void air.
        int top = surfaceY(pos.getX(), pos.getZ()), y = pos.getY();
        if (y > top) return (y < SEA_LEVEL && dimension() == OVERWORLD ? Blocks.WATER : Blocks.AIR).defaultBlockState();
        Block b = y == top ? (top < SEA_LEVEL - 1 ? Blocks.SAND : Blocks.GRASS_BLOCK) : y > top - 4 ? Blocks.DIRT : Blocks.STONE;
        return b.defaultBlockState();
    }

    /**
     * The flags are ignored and no neighbour updates or client sync follow; the result is always
     * true, where the game returns false when nothing changed or the position is outside the
     * world.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos.asLong(), state);
        if (!state.isAir()) columnTop.merge(ChunkPos.asLong(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        return true;
    }

    /** The y above the highest counted block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int y = Math.max(Math.max(surfaceY(x, z), SEA_LEVEL - 1), columnTop.getOrDefault(ChunkPos.asLong(x, z), Integer.MIN_VALUE));
        for (; y >= getMinBuildHeight(); y--) {
            BlockState s = getBlockState(new BlockPos(x, y, z));
            if (!s.isAir() && (type != Heightmap.Types.OCEAN_FLOOR || s.getFluidState().isEmpty())) return y + 1;
        }
        return getMinBuildHeight();
    }

    /** The terrain's top block: rolling hills around y 64 in the overworld, flat 64 elsewhere. */
    private int surfaceY(int x, int z) {
        if (dimension() != OVERWORLD) return 64;
        return 64 + (int) Math.round(noise(x / 128.0, z / 128.0, 0) * 12 + noise(x / 32.0, z / 32.0, 1) * 3);
    }

    private double noise(double x, double z, int salt) {
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double fx = x - x0, fz = z - z0;
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = unit(x0, z0, salt), b = unit(x0 + 1, z0, salt), c = unit(x0, z0 + 1, salt), d = unit(x0 + 1, z0 + 1, salt);
        return a + (b - a) * fx + (c - a) * fz + (a - b - c + d) * fx * fz;
    }

    private double unit(long x, long z, int salt) { return (hash(x, z, salt) >>> 11) * 0x1p-52 - 1; }

    private long hash(long x, long z, int salt) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ salt * 0x632BE59BD9B4E019L;
        h = (h ^ h >>> 31) * 0xBF58476D1CE4E5B9L;
        return h ^ h >>> 29;
    }

    // ---- chunks and structures ----

    /** Host, each tick: loads the chunks within {@code radius} of every player here. */
    public void loadChunksAroundPlayers(int radius) {
        for (Entity p : players()) {
            ChunkPos c = new ChunkPos(p.blockPosition());
            for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) getChunk(c.x + dx, c.z + dz);
        }
    }

    /** The chunk; its first use generates its structure starts and posts ChunkEvent.Load. */
    public ChunkAccess getChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        ChunkAccess chunk = chunks.get(key);
        if (chunk != null) return chunk;
        chunk = new ChunkAccess(this, new ChunkPos(x, z));
        chunks.put(key, chunk);
        StructureStart village = villageStart(chunk.getPos());
        if (village != null) addStart(chunk, village);
        for (StructureStart s : pendingStarts.getOrDefault(key, List.of())) addStart(chunk, s);
        pendingStarts.remove(key);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
        return chunk;
    }

    /** Villages on a coarse grid: 60 % of the 24×24-chunk cells hold one, at a seeded chunk of the cell. */
    private StructureStart villageStart(ChunkPos pos) {
        // The game spreads villages randomly with a spacing of 34 and a separation of 8 chunks;
        // this 24-chunk grid is only this stub's.
        int cx = Math.floorDiv(pos.x, 24), cz = Math.floorDiv(pos.z, 24);
        long h = hash(cx, cz, 7);
        if (dimension() != OVERWORLD || Math.floorMod(h, 100) >= 60
                || pos.x != cx * 24 + 4 + Math.floorMod(h >>> 8, 16) || pos.z != cz * 24 + 4 + Math.floorMod(h >>> 16, 16)) return null;
        List<Holder<Structure>> villages = new ArrayList<>();
        registryAccess().registryOrThrow(Registries.STRUCTURE).getTagOrEmpty(VILLAGE).forEach(villages::add);
        if (villages.isEmpty()) return null;
        int x = pos.getMinBlockX() + 8, z = pos.getMinBlockZ() + 8;
        return new StructureStart(villages.get(Math.floorMod(h >>> 24, villages.size())).value(),
                new BlockPos(x, getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z));
    }

    private void addStart(ChunkAccess chunk, StructureStart start) {
        chunk.getAllStarts().put(start.getStructure(), start);
        starts.add(start);
    }

    /** Host/tests: a start of structure {@code id} centred on {@code center}, in its chunk now or when that loads. */
    public StructureStart placeStructure(ResourceLocation id, BlockPos center) {
        Structure structure = registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE).get(id);
        if (structure == null) throw new IllegalArgumentException("Unknown structure " + id);
        StructureStart start = new StructureStart(structure, center);
        long key = new ChunkPos(center).toLong();
        if (chunks.containsKey(key)) addStart(chunks.get(key), start);
        else pendingStarts.computeIfAbsent(key, k -> new ArrayList<>()).add(start);
        return start;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity e) { entities.put(e.getUUID(), e); return true; }

    public Entity getEntity(UUID id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(e)) out.add(e);
        return out;
    }

    public List<ServerPlayer> players() { return getPlayers(p -> true); }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> test) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p && !p.isRemoved() && test.test(p)) out.add(p);
        return out;
    }

    /** Particles and entity events are not shown by the plain host. */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    public void broadcastEntityEvent(Entity e, byte event) {}

    /** Host, each tick: advances the clock, ticks the entities, drops removed ones. */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities.values())) if (!e.isRemoved()) e.tick();
        for (Entity e : new ArrayList<>(entities.values())) if (e instanceof Mob m && !e.isRemoved()) m.checkDespawn();
        entities.values().removeIf(Entity::isRemoved);
    }
}
