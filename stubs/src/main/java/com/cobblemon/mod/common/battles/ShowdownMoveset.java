// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.ShowdownMoveset.
package com.cobblemon.mod.common.battles;

public class ShowdownMoveset {
}
