// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.ChunkPos.
package net.minecraft.world.level;

import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(BlockPos p) { this(p.getX() >> 4, p.getZ() >> 4); }

    public static long asLong(int x, int z) { return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32; }
    public long toLong() { return asLong(x, z); }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
    public int getMaxBlockX() { return (x << 4) + 15; }
    public int getMaxBlockZ() { return (z << 4) + 15; }

    /** Every chunk in the rectangle spanned by a and b. */
    public static Stream<ChunkPos> rangeClosed(ChunkPos a, ChunkPos b) {
        int z0 = Math.min(a.z, b.z), z1 = Math.max(a.z, b.z);
        return IntStream.rangeClosed(Math.min(a.x, b.x), Math.max(a.x, b.x)).boxed()
                .flatMap(x -> IntStream.rangeClosed(z0, z1).mapToObj(z -> new ChunkPos(x, z)));
    }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    /**
     * Hashes the packed long, unlike the game's own mixing of x and z; equal positions still hash
     * alike.
     */
    @Override public int hashCode() { return Long.hashCode(toLong()); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
