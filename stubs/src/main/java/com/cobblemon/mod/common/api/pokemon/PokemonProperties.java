// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.pokemon.PokemonProperties.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.world.level.Level;

public class PokemonProperties {
    public static final Companion Companion = new Companion();
    private String species;
    private Integer level;
    private Boolean shiny;

    public String getSpecies() { return species; }

    public void setSpecies(String species) { this.species = species; }

    public Integer getLevel() { return level; }

    public void setLevel(Integer level) { this.level = level; }

    public void setShiny(Boolean shiny) { this.shiny = shiny; }

    // Unknown species throw; a missing level is 10.
    public Pokemon create() {
        Pokemon pokemon = new Pokemon(java.util.Objects.requireNonNull(PokemonSpecies.INSTANCE.getByName(species), species),
                level == null ? 10 : level);
        pokemon.setShiny(Boolean.TRUE.equals(shiny));
        return pokemon;
    }

    public PokemonEntity createEntity(Level world) { return new PokemonEntity(world, create()); }

    public static final class Companion {
        // "<species> level=5 shiny"; other keys and flags are ignored.
        public PokemonProperties parse(String text, String delimiter, String assigner) {
            PokemonProperties p = new PokemonProperties();
            for (String token : text.trim().split(java.util.regex.Pattern.quote(delimiter))) {
                String[] kv = token.split(java.util.regex.Pattern.quote(assigner), 2);
                String key = kv[0].toLowerCase();
                if (kv.length == 2 && key.equals("level")) p.level = Integer.parseInt(kv[1]);
                else if (key.equals("shiny")) p.shiny = kv.length == 1 || Boolean.parseBoolean(kv[1]);
                else if (kv.length == 1 && p.species == null) p.species = token;
            }
            return p;
        }
    }
}
