// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** {@code entity}: the attacker, or null for environmental damage. */
    public DamageSource(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
