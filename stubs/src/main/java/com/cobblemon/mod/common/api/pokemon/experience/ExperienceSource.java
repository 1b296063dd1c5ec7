// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource.
package com.cobblemon.mod.common.api.pokemon.experience;

public interface ExperienceSource {}
