package com.talvozo.client;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The <em>Cobblemon Routes</em> options tab, built as an {@link OptionsTab} over the
 * config categories listed in {@link #CATEGORIES}.
 */
public class NuzlockeTab extends OptionsTab {

    /** The tab title + its hint, as translation keys. */
    private static final String TITLE = "screen.cobblemon_routes.tab.title";
    private static final String HINT = "screen.cobblemon_routes.tab.hint";

    /** The section order; each must match a config entry category. */
    public static final List<String> CATEGORIES = List.of(
            "nuzlocke",
            "starter",
            "experience",
            "soullock");

    public NuzlockeTab(Screen parent) {
        super(Component.translatable(TITLE), HINT, CATEGORIES);
    }

}
