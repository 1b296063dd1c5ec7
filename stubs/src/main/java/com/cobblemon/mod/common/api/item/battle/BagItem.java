// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.item.battle.BagItem.
package com.cobblemon.mod.common.api.item.battle;

import net.minecraft.world.item.Item;

public interface BagItem {
    Item getReturnItem();
}
