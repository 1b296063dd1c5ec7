// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The terrain's blocks, the road materials the options offer, and lights. */
public final class Blocks {
    private Blocks() {}

    /**
     * Only these few blocks are registered, unlike Minecraft's full set; sand and gravel are plain
     * solid blocks that never fall.
     */
    public static final Block AIR = reg("air", false, false), WATER = reg("water", false, true),
            TORCH = reg("torch", false, false), LANTERN = reg("lantern", false, false),
            STONE = reg("stone"), DIRT = reg("dirt"), GRASS_BLOCK = reg("grass_block"), SAND = reg("sand"),
            DIRT_PATH = reg("dirt_path"), COBBLESTONE = reg("cobblestone"), MOSSY_COBBLESTONE = reg("mossy_cobblestone"),
            GRAVEL = reg("gravel"), STONE_BRICKS = reg("stone_bricks"), POLISHED_ANDESITE = reg("polished_andesite"),
            PACKED_MUD = reg("packed_mud"), COARSE_DIRT = reg("coarse_dirt"), SEA_LANTERN = reg("sea_lantern");

    private static Block reg(String id) { return reg(id, true, false); }

    private static Block reg(String id, boolean solid, boolean water) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), new Block(solid, water));
    }
}
