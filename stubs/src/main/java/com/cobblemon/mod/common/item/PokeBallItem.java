// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.item.PokeBallItem.
package com.cobblemon.mod.common.item;

public class PokeBallItem {
}
