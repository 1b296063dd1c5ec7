// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.types.ElementalType.
package com.cobblemon.mod.common.api.types;

public record ElementalType(String getName) {}
