// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.entity.ai.navigation.PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;

/** Walks straight at the target over the terrain (no path finding), speed × 0.2 blocks a tick. */
public class PathNavigation {
    private final Mob mob;
    private Entity target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always true; the game returns false when no path is found.
     */
    public boolean moveTo(Entity target, double speed) { this.target = target; this.speed = speed; return true; }
    public void stop() { target = null; }

    public void tick() {
        if (target == null) return;
        double dx = target.getX() - mob.getX(), dz = target.getZ() - mob.getZ(), d = Math.sqrt(dx * dx + dz * dz);
        if (d < 1) { stop(); return; }
        double nx = mob.getX() + dx / d * Math.min(d, speed * 0.2), nz = mob.getZ() + dz / d * Math.min(d, speed * 0.2);
        // Set straight onto the surface height.
        mob.setPos(nx, mob.level() instanceof ServerLevel l ? l.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(nx),
                (int) Math.floor(nz)) : mob.getY(), nz);
    }
}
