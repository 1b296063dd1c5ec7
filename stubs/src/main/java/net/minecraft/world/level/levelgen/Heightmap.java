// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.levelgen.Heightmap.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    /** OCEAN_FLOOR skips water; the others count every non-air block. */
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING, OCEAN_FLOOR }
}
