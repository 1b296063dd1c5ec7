package com.talvozo.client;

import com.talvozo.config.ConfigOptions;

import java.util.HashSet;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Options tab for every config category except the Nuzlocke-only ones, which
 * have their own tab.
 */
public class RoutesTab extends OptionsTab {

    public RoutesTab(Screen parent) {
        // Excluding exactly NuzlockeTab.CATEGORIES keeps the two tabs disjoint, so every other
        // category appears here and nowhere else.
        super(Component.translatable("screen.cobblemon_routes.routestab.title"),
                "screen.cobblemon_routes.routestab.hint",
                ConfigOptions.categoriesExcept(new HashSet<>(NuzlockeTab.CATEGORIES)));
    }
}
