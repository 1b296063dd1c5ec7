package com.talvozo.client;

import com.talvozo.TalvoZo;
import com.talvozo.config.TalvoZoConfig;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.hooks.client.screen.ScreenAccess;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Adds route-map controls to Xaero's <em>World Map</em> screen: a toggle for the
 * route/city chunk-paint, a button to force a repaint, and opacity sliders for
 * the three class colors (city / route / area). The widgets are appended as
 * standalone widgets to the map screen.
 *
 * The screen is matched by class name, so nothing is added unless the open
 * screen is {@code xaero.map.gui.GuiMap}.
 */
public final class XaeroMapMenu {
    private static final String GUI_MAP_CLASS = "xaero.map.gui.GuiMap";
    private static final int WIDTH = 108;
    private static final int HEIGHT = 20;
    private static final int GAP = 2;

    private XaeroMapMenu() {}

    /** Hooks the world-map screen init. */
    public static void register() {
        ClientGuiEvent.INIT_POST.register((screen, access) -> {
            // Matching by class name keeps this class free of any compile-time reference to
            // Xaero's world-map screen.
            if (screen != null && GUI_MAP_CLASS.equals(screen.getClass().getName())) {
                addWidgets(access);
            }
        });
    }

    private static void addWidgets(ScreenAccess access) {
        TalvoZoConfig cfg = TalvoZo.cfg();
        // Rows stack HEIGHT + GAP = 22 px apart: toggle at y 24, repaint 46, then city, route and
        // area sliders at 68, 90 and 112.
        int x = 6;
        int y = 24;

        // Toggle the route/city chunk-paint on the world map.
        access.addRenderableWidget(CycleButton.onOffBuilder(cfg.xaero_chunk_paint)
                .create(x, y, WIDTH, HEIGHT,
                        Component.translatable("screen.cobblemon_routes.xaero.paint"),
                        (btn, on) -> {
                            // Writes the live config that the highlighters read in active(), so
                            // the toggle applies without a restart.
                            TalvoZo.cfg().xaero_chunk_paint = on;
                            save();
                        }));
        y += HEIGHT + GAP;

        // Force a full repaint on demand.
        access.addRenderableWidget(Button.builder(
                        Component.translatable("screen.cobblemon_routes.xaero.repaint"),
                        b -> RouteMapClient.reload())
                .bounds(x, y, WIDTH, HEIGHT).build());
        y += HEIGHT + GAP;

        // Per-class opacity (0..100). Live-applies.
        y = slider(access, x, y, "screen.cobblemon_routes.xaero.city_opacity",
                cfg.chunk_paint_city_opacity, v -> TalvoZo.cfg().chunk_paint_city_opacity = v);
        y = slider(access, x, y, "screen.cobblemon_routes.xaero.route_opacity",
                cfg.chunk_paint_route_opacity, v -> TalvoZo.cfg().chunk_paint_route_opacity = v);
        // The returned y is unused because this is the last row.
        slider(access, x, y, "screen.cobblemon_routes.xaero.area_opacity",
                cfg.chunk_paint_area_opacity, v -> TalvoZo.cfg().chunk_paint_area_opacity = v);
    }

    /** Adds a 0..100 opacity slider, returning the y of the row below. */
    private static int slider(ScreenAccess access, int x, int y, String labelKey, int initial, IntConsumer setter) {
        // A one-element array lets the callback reach the slider, whose reference is not yet
        // assigned when the lambda is created.
        IntSlider[] ref = new IntSlider[1];
        ref[0] = new IntSlider(x, y, WIDTH, HEIGHT, labelKey, 0, 100, initial, () -> {
            setter.accept(ref[0].getIntValue());
            // Saves on every value change, not only when the slider is released.
            save();
        });
        access.addRenderableWidget(ref[0]);
        return y + HEIGHT + GAP;
    }

    /** Persist + bump the map version so an opacity/anything change redraws. */
    private static void save() {
        // The version is bumped before the save, so the map still redraws if persisting fails.
        RouteMapClient.bumpVersion();
        TalvoZo.configHolder().save();
    }
}
