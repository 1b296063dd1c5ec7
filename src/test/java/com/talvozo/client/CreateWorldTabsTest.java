/*
 * Drives the client create-world screen and the world-map menu through the test launcher, clicking
 * widgets and checking where each edit lands: parked rules, world data, the live config and the
 * saved JSON file. keep and restore bracket both tests with a config snapshot, because both tests
 * change the shared live config and write it to disk. The first test flips every option once, then
 * checks that the parked rules reach the server on a client join and again when a new world
 * starts. The second test checks the map menu's paint toggle, repaint counter and opacity buttons.
 */
package com.talvozo.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvozo.InGame;
import com.talvozo.TalvoZo;
import com.talvozo.config.ConfigOptions;
import com.talvozo.nuzlocke.NuzlockeData;
import com.talvozo.nuzlocke.NuzlockeRules;
import dev.architectury.event.events.client.ClientPlayerEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;
import xaero.map.gui.GuiMap;

class CreateWorldTabsTest extends InGame {
    @TempDir
    static Path worlds;
    /**
     * Config snapshot taken before any test runs; restore applies it back and saves it.
     */
    private static CompoundTag kept;

    @BeforeAll
    static void keep() {
        kept = ConfigOptions.snapshot(TalvoZo.cfg());
    }

    @AfterAll
    static void restore() {
        Launcher.mc.setScreen(null);
        ConfigOptions.apply(kept, TalvoZo.cfg());
        TalvoZo.configHolder().save();
    }

    // Job 25: both tabs show on the create-world screen, every option there can be changed, and the parked edits
    // reach the server on join and at a world start.
    @Test
    void everyOptionEditableAndParkedEditsReachTheServer() {
        Minecraft mc = Launcher.mc;
        // Rules built from the config before any click; each option's value is compared to this
        // after the clicks.
        CompoundTag before = NuzlockeRules.fromConfig(TalvoZo.cfg()).toNbt();
        mc.setScreen(new CreateWorldScreen());
        // In seen, the tab labels appear with two leading spaces.
        assertTrue(seen.contains("  Nuzlocke") && seen.contains("  Routes"), seen::toString);
        for (String tab : new String[] {"Nuzlocke", "Routes"}) {
            assertTrue(mc.click(tab));
            // The first OptionListWidget on the screen holds the rows of the tab just clicked.
            OptionListWidget list = (OptionListWidget) mc.screen.widgets.stream().filter(w -> w instanceof OptionListWidget).findFirst().orElseThrow();
            for (OptionListWidget.Row row : list.entries)
                for (var c : row.children()) {
                    AbstractWidget w = (AbstractWidget) c;
                    // Each widget gets exactly one click, one pixel inside its corner; the check
                    // below expects that single click to change every option's value.
                    assertTrue(w.mouseClicked(w.x + 1, w.y + 1, 0));
                }
        }
        NuzlockeRules parked = PendingNuzlockeRules.currentRules();
        // Only options listed in their own category are checked, and each must differ from its
        // value in before.
        for (ConfigOptions.Option o : ConfigOptions.all())
            if (ConfigOptions.byCategory(o.category()).contains(o))
                assertNotEquals(before.get(o.name()), parked.toNbt().get(o.name()), o.name());

        NuzlockeData data = NuzlockeData.get(Launcher.server);
        assertFalse(data.isWorldConfigured());
        // Firing the client join event sends the parked rules to the server; until then the world
        // is unconfigured.
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(mc.player);
        assertEquals(parked.toNbt(), data.worldRules().toNbt());
        assertTrue(String.join("\n", seen).contains("World rules set: Nuzlocke OFF"), seen::toString);
        // The join also moves the parked xaero_chunk_paint edit into the live config, so it now
        // differs from its value before the clicks.
        assertNotEquals(before.getBoolean("xaero_chunk_paint"), TalvoZo.cfg().xaero_chunk_paint);

        boolean on = TalvoZo.cfg().enable_nuzlocke;
        mc.setScreen(new CreateWorldScreen());
        assertTrue(mc.click("Nuzlocke"));
        // One click on the toggle, found by its label prefix, parks the opposite of the current
        // enable_nuzlocke value.
        assertTrue(mc.click("[Nuzlocke: "));
        // Starting a server in a fresh folder under the temp directory counts as a world start,
        // which applies the parked rules; so the world is configured and its nuzlocke flag is !on.
        Launcher.startServer(worlds.resolve("new"), false);
        data = NuzlockeData.get(Launcher.server);
        assertTrue(data.isWorldConfigured());
        assertEquals(!on, data.worldRules().nuzlocke());
    }

    // Job 30: the world-map menu toggles paint, repaints, sets the three opacities, and saves them to the config file.
    @Test
    void worldMapMenuSavesToConfig() throws Exception {
        Minecraft mc = Launcher.mc;
        boolean paint = TalvoZo.cfg().xaero_chunk_paint;
        mc.setScreen(new GuiMap());
        // Route Paint flips xaero_chunk_paint in the live config directly, with no parking step.
        assertTrue(mc.click("Route Paint"));
        assertEquals(!paint, TalvoZo.cfg().xaero_chunk_paint);
        int v = RouteMapClient.version();
        assertTrue(mc.click("Repaint Routes"));
        // Each repaint raises the version counter by exactly one.
        assertEquals(v + 1, RouteMapClient.version());
        // Each opacity button is clicked once; the checks below expect all three values to be 0
        // afterwards, in the file and in the live config.
        for (String s : new String[] {"Town Opacity", "Route Opacity", "Area Opacity"}) assertTrue(mc.click(s), s);
        Path file = Path.of(System.getProperty("standin.config", "config")).resolve("cobblemon_routes.json");
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(!paint, json.get("xaero_chunk_paint").getAsBoolean());
        for (String k : new String[] {"city", "route", "area"})
            assertEquals(0, json.get("chunk_paint_" + k + "_opacity").getAsInt(), k);
        assertEquals(0, TalvoZo.cfg().chunk_paint_route_opacity);
    }
}
