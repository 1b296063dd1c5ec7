/*
 * Registers a Brigadier tree under "routes" and hangs the same node under "talvozo", so both
 * spellings share every child and permission check. The read-only subcommands (status, list,
 * nearest, zone) read the level's RouteData and use RouteTracker for distances and map-paint hits.
 * The operator subcommands (permission level 2) pass work to RouteGenerator and report its result.
 * Most handlers use the caller's level, but tab suggestions for tp, teleport itself and weave
 * always use the overworld. Long lists go through sendCapped, and each handler's int return
 * becomes the command result.
 */
package com.talvozo.route;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * {@code /routes} — inspect and tune the generated route network
 * (also reachable as {@code /talvozo routes}).
 */
public final class RouteCommand {

    private RouteCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The literal node is kept so it can be reattached below. Defaults when an argument is
        // left out: scan uses 8 chunks (1 to 100 allowed), addcity uses the name "Gym", and weave
        // uses 4 loops (1 to 16 allowed). Only status, list, nearest and zone have no permission
        // requirement; tp and rename need their greedy argument before anything runs.
        LiteralCommandNode<CommandSourceStack> routes = dispatcher.register(
            Commands.literal("routes")
                .then(Commands.literal("status")
                    .executes(ctx -> status(ctx.getSource())))
                .then(Commands.literal("list")
                    .executes(ctx -> list(ctx.getSource(), true, true))
                    .then(Commands.literal("cities")
                        .executes(ctx -> list(ctx.getSource(), true, false)))
                    .then(Commands.literal("routes")
                        .executes(ctx -> list(ctx.getSource(), false, true))))
                .then(Commands.literal("nearest")
                    .executes(ctx -> nearest(ctx.getSource())))
                .then(Commands.literal("zone")
                    .executes(ctx -> zone(ctx.getSource())))
                .then(Commands.literal("scan")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> scan(ctx.getSource(), 8))
                    .then(Commands.argument("radiusChunks", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> scan(ctx.getSource(),
                            IntegerArgumentType.getInteger(ctx, "radiusChunks")))))
                .then(Commands.literal("connect")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> connect(ctx.getSource())))
                .then(Commands.literal("structures")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> {
                        // Whatever text the generator builds for the caller's level is sent as a
                        // single line, not broadcast to other operators.
                        String dump = RouteGenerator.dumpStructures(ctx.getSource().getLevel());
                        ctx.getSource().sendSuccess(() -> Component.literal("[Cobblemon Routes] " + dump), false);
                        return 1;
                    }))
                .then(Commands.literal("addcity")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> addCity(ctx.getSource(), "Gym"))
                    .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> addCity(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("rename")
                    .requires(src -> src.hasPermission(2))
                    .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> rename(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("tp")
                    .requires(src -> src.hasPermission(2))
                    .then(Commands.argument("city", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> {
                            // Suggestions read the overworld whatever dimension the caller is in,
                            // and only really named towns are offered, because teleport only
                            // matches those.
                            ServerLevel world = ctx.getSource().getServer().overworld();
                            RouteData data = RouteData.get(world);
                            for (BlockPos city : data.cities()) {
                                if (data.hasRealName(city)) builder.suggest(data.nameOf(city));
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> teleport(ctx.getSource(),
                            StringArgumentType.getString(ctx, "city")))))
                .then(Commands.literal("weave")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> weave(ctx.getSource(), 4))
                    .then(Commands.argument("loops", IntegerArgumentType.integer(1, 16))
                        .executes(ctx -> weave(ctx.getSource(),
                            IntegerArgumentType.getInteger(ctx, "loops")))))
                .then(Commands.literal("repaint")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> repaint(ctx.getSource())))
                .then(Commands.literal("reset")
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> reset(ctx.getSource())))
        );
        // Passing the built node as a child means /talvozo routes reuses the same subcommands, not
        // a copy that could drift.
        dispatcher.register(Commands.literal("talvozo").then(routes));
    }

    private static int status(CommandSourceStack src) {
        ServerLevel world = src.getLevel();
        RouteData data = RouteData.get(world);
        // Towns with a real name, out of all known towns.
        int named = 0;
        for (BlockPos c : data.cities()) if (data.hasRealName(c)) named++;
        // Lambdas can only capture effectively final locals, and named changes inside the loop, so
        // its final value is copied here.
        int namedF = named;
        int towns = data.cityCount();
        // Node count is taken for this level, but queuedCount takes no level, so the queued figure
        // is not tied to the caller's dimension.
        int nodes = RouteGenerator.discoveredCount(world);
        int queued = RouteGenerator.queuedCount();
        int done = data.completedNamedRoutes().size();
        src.sendSuccess(() -> Component.literal(
            "[Cobblemon Routes] Network: " + towns + " town(s) (" + namedF + " named) · "
                + nodes + " route node(s) · " + done + " completed route(s) · "
                + queued + " candidate edge(s) queued"), false);
        // List the named routes.
        sendCapped(src, RouteData.get(world).describeRoutes(), 16);
        return 1;
    }

    /** Cities and/or completed routes, both lists capped. */
    private static int list(CommandSourceStack src, boolean cities, boolean routes) {
        // Plain "list" passes true for both flags, and the "cities" and "routes" literals each
        // turn one off. Each list is capped at 24 lines.
        ServerLevel world = src.getLevel();
        RouteData data = RouteData.get(world);
        if (cities) {
            // Each town is shown by its real name or a placeholder, followed by its X and Z; Y is
            // left out.
            List<BlockPos> ids = data.cities();
            src.sendSuccess(() -> Component.literal("[Cobblemon Routes] Towns: " + ids.size()), false);
            sendCapped(src, ids.stream()
                .map(id -> (data.hasRealName(id) ? data.nameOf(id) : "(unnamed town)")
                    + " — " + id.getX() + ", " + id.getZ()).toList(), 24);
        }
        if (routes) {
            List<RouteData.NamedRoute> rs = data.completedNamedRoutes();
            src.sendSuccess(() -> Component.literal("[Cobblemon Routes] Completed routes: " + rs.size()), false);
            sendCapped(src, rs.stream()
                .map(r -> r.name() + " — " + data.nameOf(r.a()) + " ↔ " + data.nameOf(r.b())).toList(), 24);
        }
        return 1;
    }

    /** Nearest town AND nearest route from your spot. */
    private static int nearest(CommandSourceStack src) {
        ServerLevel world = src.getLevel();
        RouteData data = RouteData.get(world);
        // Every distance below is horizontal only and is kept squared until printing. For example,
        // dx = 30 and dz = 40 give 2500, shown as 50 blocks. On a tie the first entry in list
        // order is kept.
        BlockPos p = BlockPos.containing(src.getPosition());

        BlockPos bestCity = null;
        double bestCityD = Double.MAX_VALUE;
        for (BlockPos c : data.cities()) {
            double dx = c.getX() - p.getX(), dz = c.getZ() - p.getZ();
            double d = dx * dx + dz * dz;
            if (d < bestCityD) { bestCityD = d; bestCity = c; }
        }
        RouteData.NamedRoute bestRoute = null;
        double bestRouteD = Double.MAX_VALUE;
        for (RouteData.NamedRoute r : data.completedNamedRoutes()) {
            // This measures the distance to the segment between the two endpoint towns, so
            // standing beside the middle of a long route counts as close.
            double d = RouteTracker.distToSegmentSq(p, r.a(), r.b());
            if (d < bestRouteD) { bestRouteD = d; bestRoute = r; }
        }

        // Returns 0 only when both lists are empty, because a single town with no routes still
        // gives an answer.
        if (bestCity == null && bestRoute == null) {
            src.sendSuccess(() -> Component.literal("[Cobblemon Routes] Nothing generated near you yet."), false);
            return 0;
        }
        if (bestCity != null) {
            String name = data.hasRealName(bestCity) ? data.nameOf(bestCity) : "(unnamed town)";
            String line = "[Cobblemon Routes] Nearest town: " + name + " — "
                + Math.round(Math.sqrt(bestCityD)) + " blocks " + heading(p, bestCity);
            src.sendSuccess(() -> Component.literal(line), false);
        }
        if (bestRoute != null) {
            // The bearing points at the segment's midpoint, not at the nearest point used for the
            // distance. The two can differ on long routes, and the integer division rounds the
            // midpoint toward zero.
            BlockPos mid = new BlockPos((bestRoute.a().getX() + bestRoute.b().getX()) / 2, p.getY(),
                (bestRoute.a().getZ() + bestRoute.b().getZ()) / 2);
            String line = "[Cobblemon Routes] Nearest route: " + bestRoute.name()
                + " (" + data.nameOf(bestRoute.a()) + " ↔ " + data.nameOf(bestRoute.b()) + ")"
                + " — " + Math.round(Math.sqrt(bestRouteD)) + " blocks " + heading(p, mid);
            src.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    /** What the map paints for the current chunk. */
    private static int zone(CommandSourceStack src) {
        ServerLevel world = src.getLevel();
        RouteData data = RouteData.get(world);
        List<BlockPos> cities = data.cities();
        List<RouteData.NamedRoute> routes = data.completedNamedRoutes();
        // The caller's block position is turned into chunk coordinates, since painting works per
        // chunk.
        ChunkPos c = new ChunkPos(BlockPos.containing(src.getPosition()));
        if (cities.isEmpty() && routes.isEmpty()) {
            src.sendSuccess(() -> Component.literal(
                "[Cobblemon Routes] Nothing painted yet — no towns or routes known."), false);
            return 0;
        }
        // hit.index() indexes into the same cities and routes lists passed here, so these exact
        // list instances must be used for the lookups below.
        ZonePaint.Hit hit = RouteTracker.hitAt(cities, routes, c.x, c.z);
        String answer = switch (hit.category()) {
            case CITY -> {
                BlockPos city = cities.get(hit.index());
                yield "CITY — " + (data.hasRealName(city) ? data.nameOf(city) : "(unnamed town)");
            }
            case ROUTE -> {
                RouteData.NamedRoute route = routes.get(hit.index());
                yield "ROUTE — " + route.name() + " (" + data.nameOf(route.a()) + " ↔ " + data.nameOf(route.b()) + ")";
            }
            case AREA -> {
                // The regions are rebuilt from the current towns and routes, and the caller's
                // chunk is looked up in them.
                long region = RouteTracker.regions(data, cities, routes).regionOf(c.x, c.z);
                // WILD is the sentinel for a chunk not enclosed by any region.
                if (region == AreaRegions.WILD) {
                    yield "nothing — open wilderness (unpainted until enclosed by cities and routes)";
                }
                // A null area name falls back to a placeholder and is not an error.
                String areaName = data.areaName(region);
                yield "AREA — " + (areaName != null ? areaName : "(unnamed until first entered)");
            }
        };
        src.sendSuccess(() -> Component.literal(
            "[Cobblemon Routes] Chunk " + c.x + ", " + c.z + " paints " + answer), false);
        return 1;
    }

    private static int scan(CommandSourceStack src, int radiusChunks) {
        ServerLevel world = src.getLevel();
        BlockPos p = BlockPos.containing(src.getPosition());
        // From the message below, r[0] counts new nodes, r[1] non-surface spots skipped and r[2]
        // structure starts seen.
        int[] r = RouteGenerator.scanAround(world, p, radiusChunks);
        src.sendSuccess(() -> Component.literal(
            "[Cobblemon Routes] Scan r=" + radiusChunks + " chunks → "
                + "+" + r[0] + " new node(s), " + r[1] + " non-surface skipped, "
                + r[2] + " structure start(s) seen."), false);
        return 1;
    }

    private static int connect(CommandSourceStack src) {
        ServerLevel world = src.getLevel();
        BlockPos p = BlockPos.containing(src.getPosition());
        // The generator returns a ready-made message and does the work itself; this handler only
        // relays the text.
        String msg = RouteGenerator.connectNearest(world, p);
        src.sendSuccess(() -> Component.literal("[Cobblemon Routes] " + msg), false);
        return 1;
    }

    private static int addCity(CommandSourceStack src, String name) {
        ServerLevel world = src.getLevel();
        BlockPos p = BlockPos.containing(src.getPosition());
        // The success message is broadcast to operators (true), so others see that a town was
        // added.
        String result = RouteGenerator.addCity(world, p, name);
        src.sendSuccess(() -> Component.literal(
            "[Cobblemon Routes] City registered: " + result + " — roads to its neighbours will trace automatically."), true);
        return 1;
    }

    /** Name (or rename) the nearest town within 160 blocks. */
    private static int rename(CommandSourceStack src, String name) {
        ServerLevel world = src.getLevel();
        RouteData data = RouteData.get(world);
        BlockPos p = BlockPos.containing(src.getPosition());
        BlockPos best = null;
        // The search starts at 160² = 25600, so only towns strictly closer than 160 blocks
        // horizontally can win. A town exactly 160 blocks away is not chosen.
        double bestD = 160.0 * 160.0;
        for (BlockPos c : data.cities()) {
            double dx = c.getX() - p.getX(), dz = c.getZ() - p.getZ();
            double d = dx * dx + dz * dz;
            if (d < bestD) { bestD = d; best = c; }
        }
        if (best == null) {
            src.sendSuccess(() -> Component.literal(
                "[Cobblemon Routes] No town within 160 blocks to rename."), false);
            return 0;
        }
        // The old display name is read before nameCity overwrites it, so the message can show both
        // names.
        String old = data.hasRealName(best) ? data.nameOf(best) : "(unnamed town)";
        data.nameCity(best, name);
        // A manual rename counts as a real name.
        data.markRealName(best);
        RouteGenerator.repaintAll();   // re-broadcast the map paint with the new name
        src.sendSuccess(() -> Component.literal(
            "[Cobblemon Routes] Renamed " + old + " → " + name
                + ". Existing map waypoints refresh on rejoin."), true);
        return 1;
    }

    /** Teleport to a named town, landing on a safe spot near it. */
    private static int teleport(CommandSourceStack src, String cityName) {
        // The lookup and the landing always use the overworld, so a player in another dimension is
        // moved there.
        ServerLevel world = src.getServer().overworld();
        RouteData data = RouteData.get(world);
        BlockPos match = null;
        for (BlockPos c : data.cities()) {
            // Names compare case-insensitively against real names only, and the first match in
            // list order wins. Duplicate names cannot be told apart.
            if (data.hasRealName(c) && data.nameOf(c).equalsIgnoreCase(cityName)) { match = c; break; }
        }
        if (match == null) {
            src.sendSuccess(() -> Component.literal(
                "[Cobblemon Routes] No town named \"" + cityName + "\" — see /routes list cities."), false);
            return 0;
        }
        ServerPlayer player;
        try {
            // The town is looked up before the player check, so a console caller with a bad name
            // gets the "no town" reply first.
            player = src.getPlayerOrException();
        } catch (CommandSyntaxException nonPlayer) {
            src.sendSuccess(() -> Component.literal("[Cobblemon Routes] Only a player can teleport."), false);
            return 0;
        }
        BlockPos landing = RouteGenerator.safeSpawnNear(world, match);
        if (landing == null) landing = match.above();   // no safe spot found: just above the town position
        // The +0.5 offsets centre the player on the block, and the current yaw and pitch are kept.
        player.teleportTo(world, landing.getX() + 0.5, landing.getY(), landing.getZ() + 0.5,
            player.getYRot(), player.getXRot());
        String shown = data.nameOf(match);
        src.sendSuccess(() -> Component.literal("[Cobblemon Routes] Teleported to " + shown + "."), true);
        return 1;
    }

    private static int weave(CommandSourceStack src, int budget) {
        // The count of queued ring roads is also the command result, so 0 marks a run that did
        // nothing.
        int n = RouteGenerator.weave(src.getServer().overworld(), budget);
        src.sendSuccess(() -> Component.literal(n > 0
            ? "[Cobblemon Routes] " + n + " ring road(s) queued — cycles enclose new AREAS as they complete."
            : "[Cobblemon Routes] No loop-closing candidates right now (pairs are connected, capped, or too far)."), true);
        return n;
    }

    private static int repaint(CommandSourceStack src) {
        // Returns the number of players reached, which can be 0 with nobody online.
        int n = RouteGenerator.repaintAll();
        src.sendSuccess(() -> Component.literal(
            "[Cobblemon Routes] Map paint re-broadcast to " + n + " player(s)."), true);
        return n;
    }

    private static int reset(CommandSourceStack src) {
        // Unlike weave, reset works on the caller's level, and its message goes only to the
        // caller.
        int cities = RouteGenerator.resetRoads(src.getLevel());
        src.sendSuccess(() -> Component.literal(
            "[Cobblemon Routes] Roads reset — re-queuing connections from " + cities + " known cities."), false);
        return 1;
    }

    /**
     * Prints at most cap lines and then one trailer line with the remaining count.
     */
    private static void sendCapped(CommandSourceStack src, List<String> lines, int cap) {
        int shown = 0;
        for (String c : lines) {
            if (shown++ >= cap) {
                int more = lines.size() - cap;
                src.sendSuccess(() -> Component.literal("  … and " + more + " more"), false);
                break;
            }
            src.sendSuccess(() -> Component.literal("  " + c), false);
        }
    }

    /** Compass heading (the game's convention: north = negative Z). */
    private static String heading(BlockPos from, BlockPos to) {
        // atan2(dx, -dz) gives 0° for north and 90° for east. Adding 360 makes westward (negative)
        // bearings positive before the modulo, and the 22.5 shift centres each 45° sector on its
        // name. Example: 10 east and 10 north gives 45°, then (45 + 360 + 22.5) % 360 = 67.5, and
        // 67.5 / 45 = 1.5 floors to 1, which is NE. The same spot gives atan2(0, 0) = 0, so "N".
        double bearing = Math.toDegrees(Math.atan2(to.getX() - from.getX(), -(to.getZ() - from.getZ())));
        String[] names = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
        int octant = (int) Math.floor(((bearing + 360.0 + 22.5) % 360.0) / 45.0);
        return names[octant];
    }
}
