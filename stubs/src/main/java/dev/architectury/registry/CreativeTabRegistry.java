// Stand-in for Architectury (small working replacement): dev.architectury.registry.CreativeTabRegistry.
package dev.architectury.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class CreativeTabRegistry {
    /** Items appended to each tab, in order, for the host and tests to read. */
    public static final Map<ResourceKey<?>, List<Supplier<? extends Item>>> TABS = new HashMap<>();

    private CreativeTabRegistry() {}

    public static void append(ResourceKey<?> tab, Supplier<? extends Item> item) {
        TABS.computeIfAbsent(tab, t -> new ArrayList<>()).add(item);
    }
}
