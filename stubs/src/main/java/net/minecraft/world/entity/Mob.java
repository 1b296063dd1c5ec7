// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.entity.Mob.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean noAi, persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public LookControl getLookControl() { return lookControl; }
    public PathNavigation getNavigation() { return navigation; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }

    /** Host, each tick: a mob far from every player is removed unless it must persist. */
    public void checkDespawn() {
        if (persistenceRequired || !(level() instanceof net.minecraft.server.level.ServerLevel l)) return;
        // Removed at once past 128 blocks; the game also despawns at random beyond 32 blocks.
        if (l.players().stream().noneMatch(p -> p.distanceToSqr(this) < 128 * 128)) discard();
    }

    @Override public void tick() { if (!noAi) navigation.tick(); }
}
