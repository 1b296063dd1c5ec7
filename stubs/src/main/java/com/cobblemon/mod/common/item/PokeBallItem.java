// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.item.PokeBallItem.
package com.cobblemon.mod.common.item;

import net.minecraft.world.item.Item;

public class PokeBallItem extends Item {
    public PokeBallItem() { super(new Item.Properties()); }
}
