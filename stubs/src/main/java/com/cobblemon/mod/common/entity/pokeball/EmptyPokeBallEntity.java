// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity.
package com.cobblemon.mod.common.entity.pokeball;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// A thrown ball; the host places it where it hits and names its thrower.
public class EmptyPokeBallEntity extends Entity {
    public static final EntityType<EmptyPokeBallEntity> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("cobblemon", "empty_pokeball"), new EntityType<>(EmptyPokeBallEntity::new));
    private Entity owner;

    public EmptyPokeBallEntity(EntityType<? extends EmptyPokeBallEntity> type, Level level) { super(type, level); }

    public EmptyPokeBallEntity(Level level, Entity owner) {
        this(TYPE, level);
        this.owner = owner;
    }

    public Entity getOwner() { return owner; }
}
