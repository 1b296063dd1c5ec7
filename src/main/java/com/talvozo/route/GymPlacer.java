package com.talvozo.route;

import com.talvozo.TalvoZo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Places a gym beside a city — tag-driven, so gyms are chosen from the structures in the
 * {@code cobblemon_routes:gyms} tag.
 *
 * Which gym goes where and in which direction is derived from the city's block position,
 * so the choice is deterministic for a given city.
 */
final class GymPlacer {

    private static final TagKey<Structure> GYMS =
            TagKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "gyms"));

    /** Distance in blocks from the city to the gym anchor. */
    private static final int GYM_OFFSET = 72;

    private GymPlacer() {
    }

    /** True when at least one gym-tagged structure is registered. */
    static boolean gymsAvailable(ServerLevel world) {
        return world.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .getTagOrEmpty(GYMS).iterator().hasNext();
    }

    /**
     * Generates and force-places a gym {@link #GYM_OFFSET} blocks from {@code city} in a
     * position-chosen direction. Returns false (city simply gets no gym) when no gym structure
     * is registered, a needed chunk is not loaded, or the structure fails to generate — no
     * retries: the roll is a pure function of the city's position.
     */
    static boolean placeAdjacent(ServerLevel world, BlockPos city) {
        Registry<Structure> registry = world.registryAccess().registryOrThrow(Registries.STRUCTURE);
        List<Holder<Structure>> gyms = new ArrayList<>();
        registry.getTagOrEmpty(GYMS).forEach(gyms::add);
        if (gyms.isEmpty()) {
            return false;
        }

        // Hash the city position to pick the gym and the direction.
        long h = city.asLong() * -7046029254386353131L;
        h ^= (h >>> 31);
        Structure gym = gyms.get(Math.floorMod(h, gyms.size())).value();
        int dir = Math.floorMod(h >>> 8, 4);
        // Directions 0 to 3 map to +x, -x, +z and -z, keeping the city's y. For example, city
        // (100, 64, 0) with dir 1 gives anchor (28, 64, 0).
        BlockPos anchor = city.offset(
                (dir == 0 ? 1 : (dir == 1 ? -1 : 0)) * GYM_OFFSET,
                0,
                (dir == 2 ? 1 : (dir == 3 ? -1 : 0)) * GYM_OFFSET);

        ChunkPos chunkPos = new ChunkPos(anchor);
        ServerChunkCache chunks = world.getChunkSource();
        // This only checks presence; nothing is loaded here, so an unloaded anchor chunk means no
        // gym.
        if (!chunks.hasChunk(chunkPos.x, chunkPos.z)) {
            return false;
        }

        // The biome predicate accepts every biome, so biome rules never reject the gym.
        StructureStart start = gym.generate(world.registryAccess(), chunks.getGenerator(),
                chunks.getGenerator().getBiomeSource(), chunks.randomState(), world.getStructureManager(),
                world.getSeed(), chunkPos, 0, world, biome -> true);
        // Invalid means the structure produced no layout at this chunk.
        if (!start.isValid()) {
            return false;
        }

        // Only place when every chunk the gym spans is present.
        BoundingBox box = start.getBoundingBox();
        // Box corners are converted to chunk coordinates. Every chunk must be present before any
        // piece is placed, so placement never starts on a partial set.
        ChunkPos minSpot = new ChunkPos(SectionPos.blockToSectionCoord(box.minX()), SectionPos.blockToSectionCoord(box.minZ()));
        ChunkPos maxSpot = new ChunkPos(SectionPos.blockToSectionCoord(box.maxX()), SectionPos.blockToSectionCoord(box.maxZ()));
        for (int cx = minSpot.x; cx <= maxSpot.x; cx++) {
            for (int cz = minSpot.z; cz <= maxSpot.z; cz++) {
                if (!chunks.hasChunk(cx, cz)) {
                    return false;
                }
            }
        }

        // Placement is clipped to one full-height chunk column at a time; together the columns
        // cover the whole box. It draws on the world's random, not the city hash.
        ChunkPos.rangeClosed(minSpot, maxSpot).forEach(c -> start.placeInChunk(world, world.structureManager(),
                chunks.getGenerator(), world.getRandom(),
                new BoundingBox(c.getMinBlockX(), world.getMinBuildHeight(), c.getMinBlockZ(),
                        c.getMaxBlockX(), world.getMaxBuildHeight(), c.getMaxBlockZ()), c));

        ResourceLocation id = registry.getKey(gym);
        TalvoZo.LOGGER.info("[Cobblemon Routes] Gym {} placed beside city {} (anchor {}).",
                id, city.toShortString(), anchor.toShortString());
        return true;
    }
}
