// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent.
package com.cobblemon.mod.common.api.events.pokemon.healing;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.api.item.HealingSource;
import com.cobblemon.mod.common.pokemon.Pokemon;

// Posted by Pokemon.heal before the heal is applied.
public class PokemonHealedEvent extends Cancelable {
    private final Pokemon pokemon;
    private final HealingSource source;

    public PokemonHealedEvent(Pokemon pokemon, HealingSource source) {
        this.pokemon = pokemon;
        this.source = source;
    }

    public Pokemon getPokemon() { return pokemon; }

    public HealingSource getSource() { return source; }
}
