// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;

public record PokemonCapturedEvent(Pokemon getPokemon, ServerPlayer getPlayer, EmptyPokeBallEntity getPokeBallEntity) {}
