// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

// Posted by Pokemon.setCurrentHealth when health reaches 0; the timer set here is kept.
public class PokemonFaintedEvent {
    private final Pokemon pokemon;
    private int faintedTimer;

    public PokemonFaintedEvent(Pokemon pokemon, int faintedTimer) {
        this.pokemon = pokemon;
        this.faintedTimer = faintedTimer;
    }

    public Pokemon getPokemon() { return pokemon; }

    public int getFaintedTimer() { return faintedTimer; }

    public void setFaintedTimer(int faintedTimer) { this.faintedTimer = faintedTimer; }
}
