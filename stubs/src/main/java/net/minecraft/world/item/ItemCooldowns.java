// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.item.ItemCooldowns.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tick;

    public void addCooldown(Item item, int ticks) { ends.put(item, tick + ticks); }
    public boolean isOnCooldown(Item item) { return ends.getOrDefault(item, 0) > tick; }
    /**
     * Expired entries stay; the game removes them.
     */
    public void tick() { tick++; }
}
