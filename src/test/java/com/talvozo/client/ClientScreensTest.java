/*
 * Drives the client through the Launcher: payloads are sent to the player, keys and typing go to
 * the client, and the lines it prints (toasts, titles, chat, screens) are read from seen. The
 * tests cover the summary screens and their scrolling, the styles and categories of zone notices,
 * waypoints for discovered places, and chunk tinting on the Xaero minimap and world map. Config
 * fields and Xaero sessions last for the whole JVM, so each test that changes one puts it back in
 * a finally block.
 */
package com.talvozo.client;

import static org.junit.jupiter.api.Assertions.*;

import com.talvozo.InGame;
import com.talvozo.TalvoZo;
import com.talvozo.config.TalvoZoConfig;
import com.talvozo.config.TalvoZoConfig.ZoneNotification;
import com.talvozo.network.RouteToastPayload;
import com.talvozo.network.SummaryScreenPayload;
import com.talvozo.network.WaypointDiscoveredPayload;
import dev.architectury.networking.NetworkManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Launcher;
import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.highlight.HighlighterRegistry;
import xaero.common.minimap.waypoints.Waypoint;
import xaero.common.minimap.write.MinimapWriter;
import xaero.map.core.XaeroWorldMapCore;

class ClientScreensTest extends InGame {
    static void send(CustomPacketPayload p) { NetworkManager.sendToPlayer(player(), p); }

    /**
     * Clears seen first, so the result holds only this payload's output; callers read it right
     * after sending, relying on the payload being handled during the send.
     */
    static String shown(CustomPacketPayload p) { seen.clear(); send(p); return String.join("\n", seen); }

    static List<Waypoint> waypoints(XaeroMinimapSession s) { return s.getWaypointsManager().getCurrentWorld().getCurrentSet().getList(); }

    /**
     * Entry 0 of what the screen drew is skipped, so the span runs from the first visible line to
     * the last drawn one, e.g. L0..L28 for the unscrolled 50-line screen below.
     */
    static String span() {
        List<String> d = Launcher.mc.printScreen().drawn;
        return d.get(1) + ".." + d.get(d.size() - 1);
    }

    static <T> T find(List<?> list, Class<T> type) {
        return list.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /**
     * The registry is a private field of MinimapWriter, read by reflection; the result is null
     * when no RouteChunkHighlighter is registered in it.
     */
    static RouteChunkHighlighter minimapHighlighter(XaeroMinimapSession s) throws Exception {
        Field f = MinimapWriter.class.getDeclaredField("highlighterRegistry");
        f.setAccessible(true);
        return find(((HighlighterRegistry) f.get(s.getMinimapProcessor().getMinimapWriter())).getHighlighters(), RouteChunkHighlighter.class);
    }

    /**
     * Twenty ticks, one second of game time, pass before the caller checks the tint. The result is
     * chunk coordinates: 3000 >> 4 = 187, and -4000 >> 4 = -250, because the shift rounds toward
     * negative infinity.
     */
    static int[] paintCity(int x, int z) {
        run("/tp " + x + " 100 " + z);
        run("/routes addcity Paint " + x);
        tick(20);
        return new int[] {x >> 4, z >> 4};
    }

    @BeforeAll // the client keeps nickname prompts left from an earlier world: answer them away
    static void drainStalePrompts() {
        tick(1);
        // The cap of 20 ends the loop even if a prompt keeps reopening; each round types a name
        // and confirms it with Enter.
        for (int i = 0; i < 20 && Launcher.mc.screen instanceof NicknameScreen; i++) {
            Launcher.mc.type("x");
            Launcher.mc.pressKey(GLFW.GLFW_KEY_ENTER);
        }
    }

    @Test // job 24: the I key runs /nuzlocke log, whose summary opens
    void logKeySendsNuzlockeLog() {
        Launcher.mc.setScreen(null);
        Launcher.mc.pressKey(GLFW.GLFW_KEY_I);
        // One tick lets the command run and its summary payload come back.
        tick(1);
        assertInstanceOf(SummaryScreen.class, Launcher.mc.screen);
        assertTrue(seen.contains("[screen] Nuzlocke — Visited Zones"));
        Launcher.mc.setScreen(null);
    }

    @Test // job 26: /nuzlocke log and /nuzlocke soullock summary open their summary screens; Esc closes
    void summaryScreens() {
        String log = run("/nuzlocke log");
        assertTrue(log.contains("[screen] Nuzlocke — Visited Zones\n  Nuzlocke — Visited Zones\n  0 zone(s) visited — ✔ 0 caught · ✘ 0 lost · ● 0 pending"), log);
        assertTrue(log.contains("No zones yet"), log);
        Launcher.mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(Launcher.mc.screen);
        // A party member gives the soullock summary a team line to show: Bulbasaur at 20/20 HP.
        give("bulbasaur", 5);
        String sum = run("/nuzlocke soullock summary");
        assertTrue(sum.contains("[screen] Soullock — Linked Teams\n  Soullock — Linked Teams\n  You are not soul-linked yet"), sum);
        assertTrue(sum.contains("  Player\n       Bulbasaur  Lv.5  20/20 HP"), sum);
        Launcher.mc.setScreen(null);
    }

    @Test // rule: a tall summary draws only the lines inside its band and scrolls within bounds
    void summaryScrollsWithinBounds() {
        List<SummaryScreenPayload.Line> lines = new ArrayList<>();
        IntStream.range(0, 50).forEach(i -> lines.add(new SummaryScreenPayload.Line("L" + i, 0xFFFFFF, i == 0)));
        send(SummaryScreenPayload.of("Big", lines));
        Screen s = Launcher.mc.screen;
        // 29 of the 50 lines fit the band. One notch scrolls 3 lines (L3..L31); a large scroll
        // down stops at 50 − 29 = 21 (L21..L49); a large scroll up returns to L0.
        assertEquals("L0..L28", span());
        s.mouseScrolled(0, 0, 0, -1);
        assertEquals("L3..L31", span());
        s.mouseScrolled(0, 0, 0, -100);
        assertEquals("L21..L49", span());
        s.mouseScrolled(0, 0, 0, 100);
        assertEquals("L0..L28", span());
        Launcher.mc.setScreen(null);
    }

    @Test // job 27: a zone notice shows as toast, title, chat line or not at all, as configured
    void zoneNoticeStyles() {
        TalvoZoConfig cfg = TalvoZo.cfg();
        // Category 0 is a town; the expected lines show its body is never displayed, whatever the
        // style.
        RouteToastPayload town = new RouteToastPayload(0, "Pallet", "unused");
        try {
            assertEquals("[toast] Pallet — Town", shown(town));
            cfg.zone_notification = ZoneNotification.ANNOUNCEMENT;
            assertEquals("[title] Pallet\n[subtitle] Town", shown(town));
            cfg.zone_notification = ZoneNotification.CHAT;
            assertEquals("[chat] Pallet — Town", shown(town));
            cfg.zone_notification = ZoneNotification.OFF;
            assertEquals("", shown(town));
        } finally {
            // The config is shared across tests, so the toast style is restored even when an
            // assertion fails.
            cfg.zone_notification = ZoneNotification.TOAST;
        }
    }

    @Test // rule: route notices carry the sent body, areas none (blank title = Wilderness), unknown categories are areas
    void zoneNoticeCategories() {
        // Category 1 is a route and shows its body. 2 is an area, where an empty title reads
        // Wilderness and the body is dropped. -1 is outside the known categories and is shown like
        // an area.
        assertEquals("[toast] Route 1 — Pallet ↔ Viridian", shown(new RouteToastPayload(1, "Route 1", "Pallet ↔ Viridian")));
        assertEquals("[toast] Wilderness", shown(new RouteToastPayload(2, "", "x")));
        assertEquals("[toast] Lake", shown(new RouteToastPayload(-1, "Lake", "x")));
        TalvoZo.cfg().zone_notification = ZoneNotification.ANNOUNCEMENT;
        try {
            // A town announcement first sets the subtitle to Town, so the check below proves an
            // area title clears it rather than leaving the old one.
            shown(new RouteToastPayload(0, "Pallet", ""));
            assertEquals("[title] Lake", shown(new RouteToastPayload(2, "Lake", "")));
            assertEquals("", Launcher.mc.gui.subtitle.getString());
        } finally {
            TalvoZo.cfg().zone_notification = ZoneNotification.TOAST;
        }
    }

    @Test // job 28: a discovered place shows a toast and becomes a Xaero waypoint, queued until Xaero is ready
    void discoveredWaypoints() {
        XaeroMinimapSession s = XaeroMinimapSession.current;
        // The symbol is an upper-case P although the name begins with a lower-case p; y keeps the
        // sent height.
        assertEquals("[toast] New place discovered — pallet Town", shown(new WaypointDiscoveredPayload("pallet Town", 1000, 70, -2000, true)));
        Waypoint w = waypoints(s).stream().filter(p -> p.x == 1000 && p.z == -2000).findFirst().orElseThrow();
        assertEquals("pallet Town/P/70", w.name + "/" + w.symbol + "/" + w.y);
        int n = waypoints(s).size();
        try {
            // With no Xaero session the waypoint waits in a queue; with the last argument false,
            // no toast is shown either.
            XaeroMinimapSession.current = null;
            assertEquals("", shown(new WaypointDiscoveredPayload("Viridian", 1000, 70, -2500, false)));
            tick(2);
            assertEquals(n, waypoints(s).size());
        } finally {
            XaeroMinimapSession.current = s;
        }
        // One tick after the session returns, the queued waypoint is appended to the list at index
        // n.
        tick(1);
        assertEquals(n + 1, waypoints(s).size());
        // Same x/z again is skipped, whatever its name or height.
        send(new WaypointDiscoveredPayload("Dup", 1000, 10, -2000, false));
        tick(1);
        assertEquals(n + 1, waypoints(s).size());
        assertEquals("Viridian", waypoints(s).get(n).name);
    }

    @Test // job 29: a town the server paints is tinted on the Xaero minimap and world map (overworld only)
    void routePaintOnXaero() throws Exception {
        int[] c = paintCity(3000, 3000);
        RouteChunkHighlighter mini = minimapHighlighter(XaeroMinimapSession.current);
        WorldmapRouteChunkHighlighter world = find(XaeroWorldMapCore.currentSession.getMapProcessor().getHighlighterRegistry().getHighlighters(),
                WorldmapRouteChunkHighlighter.class);
        // City layer: magenta at the default 13% opacity (alpha 33), rotated to RGBA for Xaero.
        assertTrue(mini.chunkIsHighlit(Level.OVERWORLD, c[0], c[1]));
        assertEquals(0xFF00FF21, mini.getColors(Level.OVERWORLD, c[0], c[1])[0]);
        assertEquals(0xFF00FF21, world.getColors(Level.OVERWORLD, c[0], c[1])[4]);
        assertTrue(world.chunkIsHighlit(Level.OVERWORLD, c[0], c[1]));
        assertFalse(mini.chunkIsHighlit(Level.NETHER, c[0], c[1]));
        assertNull(world.getColors(Level.NETHER, c[0], c[1]));
        // A chunk 100 chunks east of the town lies outside its tint.
        assertFalse(mini.chunkIsHighlit(Level.OVERWORLD, c[0] + 100, c[1]));
    }

    @Test // rule: the paint toggle and a 0% layer hide the tint; the world-map hash follows updates; a new Xaero registry is joined again
    void routePaintRules() throws Exception {
        int[] c = paintCity(-4000, -2000);
        TalvoZoConfig cfg = TalvoZo.cfg();
        WorldmapRouteChunkHighlighter world = find(XaeroWorldMapCore.currentSession.getMapProcessor().getHighlighterRegistry().getHighlighters(),
                WorldmapRouteChunkHighlighter.class);
        assertTrue(world.chunkIsHighlit(Level.OVERWORLD, c[0], c[1]));
        // The world-map hash for region 0,0 must change after a repaint and read 0 while painting
        // is switched off.
        int hash = world.calculateRegionHash(Level.OVERWORLD, 0, 0);
        run("/routes repaint");
        assertNotEquals(hash, world.calculateRegionHash(Level.OVERWORLD, 0, 0));
        // fresh starts with a registry the highlighter has not joined; after 20 ticks the
        // highlighter must be in it, with exactly one refresh request.
        XaeroMinimapSession old = XaeroMinimapSession.current, fresh = new XaeroMinimapSession();
        try {
            cfg.xaero_chunk_paint = false;
            assertFalse(world.chunkIsHighlit(Level.OVERWORLD, c[0], c[1]));
            assertEquals(0, world.calculateRegionHash(Level.OVERWORLD, 0, 0));
            cfg.xaero_chunk_paint = true;
            // Opacity 0 hides the city layer on both maps, even with painting on.
            cfg.chunk_paint_city_opacity = 0;
            assertFalse(minimapHighlighter(old).chunkIsHighlit(Level.OVERWORLD, c[0], c[1]));
            assertNull(world.getColors(Level.OVERWORLD, c[0], c[1]));
            cfg.chunk_paint_city_opacity = 13;
            XaeroMinimapSession.current = fresh;
            tick(20);
            assertNotNull(minimapHighlighter(fresh));
            assertEquals(1, fresh.getMinimapProcessor().getMinimapWriter().getDimensionHighlightHandler().refreshRequests);
        } finally {
            // The paint settings and the current session are restored, so later tests see the
            // normal tint.
            cfg.xaero_chunk_paint = true;
            cfg.chunk_paint_city_opacity = 13;
            XaeroMinimapSession.current = old;
        }
    }
}
