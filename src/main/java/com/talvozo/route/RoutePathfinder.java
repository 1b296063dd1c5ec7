package com.talvozo.route;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Terrain reads for laying roads and placing things along them.
 */
public final class RoutePathfinder {

    private RoutePathfinder() {}

    /**
     * Y of the topmost block in the column that is neither air nor leaves. Fluids count, so a
     * caller standing something on y + 1 can see the water and skip the spot; leaves don't, so
     * nothing lands on a tree canopy.
     */
    public static int groundY(ServerLevel world, int x, int z) {
        for (int y = world.getMaxBuildHeight() - 1; y > world.getMinBuildHeight(); y--) {
            BlockState state = world.getBlockState(new BlockPos(x, y, z));
            if (!state.isAir() && !state.is(BlockTags.LEAVES)) return y;
        }
        // An empty column (void) reports the floor of the world.
        return world.getMinBuildHeight();
    }

    /** The ground under any water: the first non-fluid block down from {@link #groundY}. */
    static int floorY(ServerLevel world, int x, int z) {
        int y = groundY(world, x, z);
        while (y > world.getMinBuildHeight() && !world.getBlockState(new BlockPos(x, y, z)).getFluidState().isEmpty()) y--;
        return y;
    }

    /**
     * The next road block after {@code at} on the way from {@code start} to {@code end}: one block
     * along X or Z, whichever keeps nearer the straight line (the segment the map paints), at the
     * ground height (the bed under water), changing by at most one block per step so the road
     * stays walkable: it tunnels into rises and bridges drops.
     */
    static BlockPos nextStep(ServerLevel world, BlockPos start, BlockPos at, BlockPos end) {
        long dx = end.getX() - start.getX(), dz = end.getZ() - start.getZ();
        int sx = Integer.signum(end.getX() - at.getX()), sz = Integer.signum(end.getZ() - at.getZ());
        // |cross(line, point - start)| grows with the distance from the line.
        long offX = Math.abs(dx * (at.getZ() - start.getZ()) - dz * (at.getX() + sx - start.getX()));
        long offZ = Math.abs(dx * (at.getZ() + sz - start.getZ()) - dz * (at.getX() - start.getX()));
        boolean stepX = sz == 0 || sx != 0 && offX <= offZ;
        int x = at.getX() + (stepX ? sx : 0), z = at.getZ() + (stepX ? 0 : sz);
        int y = Math.max(at.getY() - 1, Math.min(at.getY() + 1, floorY(world, x, z)));
        return new BlockPos(x, y, z);
    }
}
