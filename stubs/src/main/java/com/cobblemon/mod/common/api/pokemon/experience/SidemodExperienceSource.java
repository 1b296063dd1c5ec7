// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource.
package com.cobblemon.mod.common.api.pokemon.experience;

public record SidemodExperienceSource(String sidemodId) implements ExperienceSource {}
