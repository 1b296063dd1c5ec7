/*
 * Runs each /routes subcommand and its /talvozo alias as the main player in the overworld and
 * matches parts of the chat output. Towns come from igloo structures and from addcity, and
 * RouteData builds roads over ticks. A stop and start of the server on the same world checks that
 * towns and road progress are saved. rules sets the town structure tag and the per-town road cap;
 * has fails with the command and its full output.
 */
package com.talvozo.route;

import static org.junit.jupiter.api.Assertions.*;

import com.talvozo.InGame;
import com.talvozo.nuzlocke.NuzlockeData;
import com.talvozo.nuzlocke.NuzlockeManager;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class RouteCommandTest extends InGame {
    static void rules(int maxRoads) {
        NuzlockeData.get(Launcher.server).configureWorld(NuzlockeManager.effectiveRules()
                .withStrings("route_city_structure_tags", List.of("minecraft:igloo")).with("max_route_connections", maxRoads));
    }

    static void has(String command, String... parts) {
        String out = run(command);
        for (String p : parts) assertTrue(out.contains(p), command + " → " + out);
    }

    // Job 19: every /routes subcommand and the /talvozo alias; after a restart the saved roads resume.
    @Test
    void routesCommands() {
        rules(1);
        var ow = Launcher.server.overworld();
        ow.placeStructure(ResourceLocation.withDefaultNamespace("igloo"), new BlockPos(40, 70, 40));
        // The second igloo lies below ground, so the scan counts its start but skips it as
        // non-surface.
        ow.placeStructure(ResourceLocation.withDefaultNamespace("igloo"), new BlockPos(-20, -50, -20));
        has("/routes scan 4", "+1 new node(s), 1 non-surface skipped, 2 structure start(s) seen");
        has("/routes structures", "minecraft:igloo ×2 [town]");
        // The one town found by the scan has no name until it is renamed here; it sits at 40, 40.
        has("/routes rename Pallet", "Renamed (unnamed town) → Pallet");
        run("/tp 0 80 300");
        has("/routes addcity Viridian", "City registered: Viridian (0, 300)");
        run("/tp 340 80 40");
        has("/routes addcity Cerulean", "City registered: Cerulean (340, 40)");
        RouteData d = RouteData.get(ow);
        // Roads are laid over ticks, so the test waits up to 30 rounds of 5 ticks for the first
        // named route.
        for (int i = 0; i < 30 && d.completedNamedRoutes().isEmpty(); i++) tick(5);
        // With a cap of one road per town, only Viridian and Pallet are joined and Cerulean is
        // left out, with nothing queued.
        has("/routes status", "3 town(s) (3 named)", "1 completed route(s)", "0 candidate edge(s) queued");
        has("/routes list routes", "Completed routes: 1", "Viridian ↔ Pallet");
        has("/routes list cities", "Towns: 3", "Pallet — 40, 40");
        // The player still stands where Cerulean was registered, hence 0 blocks.
        has("/routes nearest", "Nearest town: Cerulean — 0 blocks", "Nearest route: Route 1: ", "(Viridian ↔ Pallet) — ");
        has("/routes zone", "paints CITY — Cerulean");
        has("/routes weave", "No loop-closing candidates");
        rules(2);
        // Raising the cap to 2 lets the weave queue a ring road, and one connect then joins
        // Cerulean to Viridian. A second connect finds no town left to join, so queued roads count
        // as joins.
        has("/routes weave", "1 ring road(s) queued");
        has("/routes connect", "Road queued from Cerulean (340, 40) to Viridian (0, 300)");
        has("/routes connect", "Cerulean (340, 40) is already joined to every other town.");
        // Town names match regardless of case.
        has("/routes tp pallet", "Teleported to Pallet.");
        assertTrue(Math.abs(player().getX() - 40) < 10 && Math.abs(player().getZ() - 40) < 10);
        has("/routes tp Nowhere", "No town named \"Nowhere\"");
        has("/routes repaint", "Map paint re-broadcast to 1 player(s).");
        // Reset drops the completed roads and queues one edge for each of the 3 pairs among the 3
        // towns.
        has("/talvozo routes reset", "Roads reset — re-queuing connections from 3 known cities.");
        assertTrue(d.completedNamedRoutes().isEmpty());
        has("/talvozo routes status", "0 completed route(s) · 3 candidate edge(s) queued");
        tick(10);
        // Each progress edge holds the packed start and end positions. The test picks one whose
        // frontier has already moved off its start, so the restart has progress to keep.
        long[] e = d.progressEdges().stream().filter(p -> !d.frontier(BlockPos.of(p[0]), BlockPos.of(p[1])).equals(BlockPos.of(p[0])))
                .findFirst().orElseThrow();
        BlockPos at = d.frontier(BlockPos.of(e[0]), BlockPos.of(e[1]));
        Path world = Launcher.server.getWorldPath();
        Launcher.stopServer();
        Launcher.startServer(world, false);
        // RouteData is fetched again after the restart because d was taken from the stopped
        // server.
        RouteData r = RouteData.get(Launcher.server.overworld());
        assertEquals(at, r.frontier(BlockPos.of(e[0]), BlockPos.of(e[1])));
        has("/routes list cities", "Towns: 3", "Pallet — 40, 40", "Viridian — 0, 300");
        has("/routes status", "3 candidate edge(s) queued");
        // After the restart, all three queued roads finish within 50 rounds of 5 ticks.
        for (int i = 0; i < 50 && r.completedNamedRoutes().size() < 3; i++) tick(5);
        assertEquals(3, r.completedNamedRoutes().size());
    }
}
