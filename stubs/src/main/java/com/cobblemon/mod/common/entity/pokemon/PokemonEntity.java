// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.entity.pokemon.PokemonEntity.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PokemonEntity extends Mob {
    public static final EntityType<PokemonEntity> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("cobblemon", "pokemon"), new EntityType<>(PokemonEntity::new));
    private static final EntityDataAccessor<PoseType> POSE_TYPE = SynchedEntityData.defineId(PoseType.STAND);
    private static final EntityDataAccessor<Boolean> UNBATTLEABLE = SynchedEntityData.defineId(false);
    private final Pokemon pokemon;
    // Set by BattleRegistry while the Pokémon is in a battle.
    public UUID battleId;

    // A registry-made entity shows a level 5 Bulbasaur.
    public PokemonEntity(EntityType<? extends PokemonEntity> type, Level level) {
        this(type, level, new Pokemon(PokemonSpecies.INSTANCE.getByName("bulbasaur"), 5));
    }

    public PokemonEntity(Level level, Pokemon pokemon) { this(TYPE, level, pokemon); }

    private PokemonEntity(EntityType<? extends PokemonEntity> type, Level level, Pokemon pokemon) {
        super(type, level);
        this.pokemon = pokemon;
        pokemon.entity = this;
    }

    public static EntityDataAccessor<PoseType> getPOSE_TYPE() { return POSE_TYPE; }

    public static EntityDataAccessor<Boolean> getUNBATTLEABLE() { return UNBATTLEABLE; }

    public Pokemon getPokemon() { return pokemon; }

    // Only wild Pokémon despawn; owned ones stay with their trainer.
    @Override public void checkDespawn() { if (pokemon.isWild()) super.checkDespawn(); }

    public boolean isBattling() { return battleId != null; }

    // The plain host never recalculates poses, so a forced pose always stays.
    public void setEnablePoseTypeRecalculation(boolean enabled) {}
}
