// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.item.HealingSource.
package com.cobblemon.mod.common.api.item;

// Items are any other implementation; machines heal with Force.
public interface HealingSource {
    final class Force implements HealingSource {
        public static final Force INSTANCE = new Force();
    }
}
