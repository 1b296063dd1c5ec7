// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.starter.CobblemonStarterHandler.
package com.cobblemon.mod.common.starter;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.config.starter.StarterCategory;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class CobblemonStarterHandler {
    /**
     * Returns the same two fixed categories for every player; Cobblemon builds this list from its
     * starter config.
     */
    public List<StarterCategory> getStarterList(ServerPlayer player) {
        return List.of(category("gen1", "bulbasaur", "charmander", "squirtle"),
                category("gen2", "chikorita", "cyndaquil", "totodile"));
    }

    private static StarterCategory category(String name, String... species) {
        return new StarterCategory(name, "cobblemon.starterselection.category." + name, java.util.Arrays.stream(species)
                .map(s -> PokemonProperties.Companion.parse("cobblemon:" + s + " level=5", " ", "=")).toList());
    }

    // The starter screen's pick: the chosen Pokémon joins the party, then STARTER_CHOSEN.
    public Pokemon chooseStarter(ServerPlayer player, String categoryName, int index) {
        for (StarterCategory c : getStarterList(player)) {
            if (!c.getName().equals(categoryName)) continue;
            Pokemon pokemon = c.getPokemon().get(index).create();
            Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
            CobblemonEvents.STARTER_CHOSEN.post(new CobblemonEvents.PokemonEvent(player, pokemon));
            return pokemon;
        }
        return null;
    }
}
