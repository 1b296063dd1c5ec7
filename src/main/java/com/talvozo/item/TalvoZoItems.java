package com.talvozo.item;

import com.talvozo.TalvoZo;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;

/**
 * Central item registry. {@link dev.architectury.registry.registries.DeferredRegister}
 * works across loaders, so a single registry declaration serves both.
 */
public final class TalvoZoItems {

    /** Deferred register bound to our mod id. */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
            "cobblemon_routes",
            Registries.ITEM
    );

    /** The Escape Rope — teleports the holder to the nearest city. */
    public static final RegistrySupplier<Item> ESCAPE_ROPE = ITEMS.register(
            "escape_rope",
            () -> new EscapeRopeItem(new Item.Properties().stacksTo(16))
    );

    private TalvoZoItems() {
    }

    /**
     * Registers all items.
     * Also appends items to the Tools & Utilities creative tab.
     */
    public static void register() {
        // Hooks the deferred entries into the loader's item registry. Without this call
        // ESCAPE_ROPE is never created and the tab append below has nothing to add.
        ITEMS.register();
        // Receives the supplier rather than the item, so the rope is added to the tab once the
        // registry has created it.
        CreativeTabRegistry.append(
                CreativeModeTabs.TOOLS_AND_UTILITIES,
                ESCAPE_ROPE
        );
        TalvoZo.LOGGER.info("[Cobblemon Routes] Items registered (escape_rope).");
    }
}
