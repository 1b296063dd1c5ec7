// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import dev.architectury.event.events.common.EntityEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return 20; }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    /** Fires LIVING_HURT first; a false result cancels the hit. A killed non-player is removed. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || EntityEvent.LIVING_HURT.invoker().hurt(this, source, amount).isFalse()) return false;
        setHealth(health - amount);
        if (isDeadOrDying() && !(this instanceof Player)) remove(RemovalReason.KILLED);
        return true;
    }

    /** Same level, within 128 blocks: the plain host has no walls to see through. */
    public boolean hasLineOfSight(Entity e) { return e.level() == level() && distanceToSqr(e) < 128 * 128; }
}
