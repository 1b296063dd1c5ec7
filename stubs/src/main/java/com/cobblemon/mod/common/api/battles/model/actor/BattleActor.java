// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.battles.model.actor.BattleActor.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;

// A wild side is a plain BattleActor of type WILD.
public class BattleActor {
    private final ActorType type;
    private final List<BattlePokemon> pokemonList;

    public BattleActor(ActorType type, List<BattlePokemon> pokemonList) {
        this.type = type;
        this.pokemonList = pokemonList;
    }

    public ActorType getType() { return type; }

    public List<BattlePokemon> getPokemonList() { return pokemonList; }
}
