/*
 * Implements the player-facing Nuzlocke commands, reachable both as /nuzlocke and as /talvozo
 * nuzlocke. Status, log and map each read the target's zone records from NuzlockeData and report
 * them in a different place: status prints to chat, log sends a summary-screen payload, and map
 * sends one waypoint payload per zone. Party and PC contents come from Cobblemon storage and are
 * used to count or find dead and owned Pokémon. Reset and revive change the stored run: reset
 * clears zone records, and revive heals dead party members and lifts a lost run.
 */
package com.talvozo.nuzlocke;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.network.SummaryScreenPayload;
import com.talvozo.network.WaypointDiscoveredPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** Server-side {@code /nuzlocke …} commands, also under {@code /talvozo nuzlocke …}. */
public final class NuzlockeCommand {

    private NuzlockeCommand() {
    }

    /**
     * Forms without a player argument call getPlayerOrException, so they fail when run from the
     * console. Status needs permission level 2 only for its player argument, while reset and
     * revive require it on the literal itself, so both of their forms need it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The built node is grafted below under /talvozo. Both paths share the same nodes,
        // including their permission requirements.
        LiteralCommandNode<CommandSourceStack> root = dispatcher.register(Commands.literal("nuzlocke")
                .then(Commands.literal("status")
                        .executes(ctx -> status(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(src -> src.hasPermission(2))
                                .executes(ctx -> status(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("log")
                        .executes(ctx -> log(ctx.getSource(), ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("map")
                        .executes(ctx -> map(ctx.getSource(), ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("reset")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> reset(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> reset(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("revive")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> revive(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> revive(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"))))));
        // Same command tree under /talvozo.
        dispatcher.register(Commands.literal("talvozo").then(root));
    }

    private static int status(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        NuzlockeData data = NuzlockeData.get(source.getServer());
        List<NuzlockeData.ZoneRecord> zones = data.zonesOf(target.getUUID());
        // Each record adds to exactly one counter according to its state; pending means the zone
        // is still in the encountered state.
        int caught = 0, lost = 0, pending = 0;
        for (NuzlockeData.ZoneRecord z : zones) {
            switch (z.state()) {
                case CAPTURED -> caught++;
                case FAILED -> lost++;
                case ENCOUNTERED -> pending++;
            }
        }
        int dead = 0;
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(target)) {
            if (p != null && NuzlockeManager.isDead(p)) {
                dead++;
            }
        }
        // These copies exist because sendSuccess takes a supplier lambda, and a lambda can only
        // capture effectively final locals.
        int caughtCount = caught, lostCount = lost, pendingCount = pending, deadCount = dead;
        source.sendSuccess(() -> Component.literal("[Cobblemon Routes] Nuzlocke (" + target.getGameProfile().getName() + ") — zones: "
                + zones.size() + " (captured " + caughtCount + ", failed " + lostCount + ", pending " + pendingCount
                + ") · dead in party: " + deadCount), false);
        int shown = 0;
        for (NuzlockeData.ZoneRecord z : zones) {
            // The check runs before the increment, so the first 20 records each get a line and the
            // 21st ends the loop. For example, 25 zones give 20 lines plus "… and 5 more".
            if (shown++ >= 20) {
                int more = zones.size() - 20;
                source.sendSuccess(() -> Component.literal("  … and " + more + " more"), false);
                break;
            }
            MutableComponent line = Component.literal("  ")
                    .append(NuzlockeManager.zoneName(NuzlockeManager.currentKeyOf(z)))
                    .append(Component.literal(" → " + z.state().name()).withStyle(switch (z.state()) {
                        case CAPTURED -> ChatFormatting.GREEN;
                        case FAILED -> ChatFormatting.RED;
                        case ENCOUNTERED -> ChatFormatting.GOLD;
                    }));
            source.sendSuccess(() -> line, false);
        }
        // Returns 1 whatever the number of zones, so the result does not reflect the count.
        return 1;
    }

    /** Shows the visited zones on the summary screen instead of in chat. */
    private static int log(CommandSourceStack source, ServerPlayer target) {
        // Builds the same counts as status, but as coloured screen lines: a grey header, a blank
        // spacer, then one line per zone.
        NuzlockeData data = NuzlockeData.get(source.getServer());
        List<NuzlockeData.ZoneRecord> zones = data.zonesOf(target.getUUID());
        List<SummaryScreenPayload.Line> lines = new ArrayList<>();
        int caught = 0, lost = 0, pending = 0;
        for (NuzlockeData.ZoneRecord z : zones) {
            switch (z.state()) {
                case CAPTURED -> caught++;
                case FAILED -> lost++;
                case ENCOUNTERED -> pending++;
            }
        }
        lines.add(new SummaryScreenPayload.Line(zones.size() + " zone(s) visited — ✔ " + caught
                + " caught · ✘ " + lost + " lost · ● " + pending + " pending", 0xAAAAAA, false));
        lines.add(new SummaryScreenPayload.Line("", 0xFFFFFF, false));
        // A placeholder line replaces the zone list when there are no records, so the screen is
        // never blank under its header.
        if (zones.isEmpty()) {
            lines.add(new SummaryScreenPayload.Line("No zones yet — battle a wild Pokémon to register your first encounter.", 0xAAAAAA, false));
        }
        for (NuzlockeData.ZoneRecord z : zones) {
            String zone = NuzlockeManager.zoneName(NuzlockeManager.currentKeyOf(z)).getString();
            // Only X and Z of the anchor are shown; records without an anchor show "?, ?".
            String coord = z.anchor() != null ? z.anchor().getX() + ", " + z.anchor().getZ() : "?, ?";
            String species = z.species() != null ? z.species() : "(unknown)";
            String status;
            int color;
            switch (z.state()) {
                case CAPTURED -> {
                    status = "✔ caught";
                    color = 0x55FF55;
                }
                case FAILED -> {
                    status = "✘ lost";
                    color = 0xFF5555;
                }
                // Any state other than captured or failed, including encountered, is shown as an
                // orange pending line.
                default -> {
                    status = "● pending";
                    color = 0xFFAA00;
                }
            }
            // For captured zones, show whether the caught Pokémon is still owned and alive.
            String fate = "";
            // Fate is looked up only for captured records that stored a Pokémon UUID. If that UUID
            // is in neither the party nor the PC, the line reads "(gone)"; otherwise isDead
            // chooses between dead and alive.
            if (z.state() == ZoneState.CAPTURED && z.pokemon() != null) {
                Pokemon owned = findOwned(target, z.pokemon());
                fate = owned == null ? "  ·  (gone)"
                        : NuzlockeManager.isDead(owned) ? "  ·  ✝ dead" : "  ·  ♥ alive";
            }
            lines.add(new SummaryScreenPayload.Line(zone + "  (" + coord + ")  —  " + species + "  ·  " + status + fate, color, false));
        }
        // All lines go to the target in a single payload; nothing is written to chat. The return
        // value is the zone count, so it is 0 for a player with no records.
        NetworkManager.sendToPlayer(target, SummaryScreenPayload.of("Nuzlocke — Visited Zones", lines));
        return zones.size();
    }

    /** The caught Pokémon from the party or PC, or {@code null} if it's in neither. */
    private static Pokemon findOwned(ServerPlayer target, UUID uuid) {
        // The party is searched before the PC, and the first UUID match is returned.
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(target)) {
            if (p != null && uuid.equals(p.getUuid())) {
                return p;
            }
        }
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getPC(target)) {
            if (p != null && uuid.equals(p.getUuid())) {
                return p;
            }
        }
        return null;
    }

    /** Waypoints every visited zone at its recorded anchor (falling back to the zone's own position). */
    private static int map(CommandSourceStack source, ServerPlayer player) {
        NuzlockeData data = NuzlockeData.get(source.getServer());
        int sent = 0;
        for (NuzlockeData.ZoneRecord z : data.zonesOf(player.getUUID())) {
            String key = NuzlockeManager.currentKeyOf(z);
            // The recorded anchor wins; zonePosition is tried only without one, and zones that
            // resolve to no position are skipped without a waypoint.
            BlockPos pos = z.anchor() != null ? z.anchor() : NuzlockeManager.zonePosition(key);
            if (pos == null) {
                continue; // nothing to map to
            }
            String marker = switch (z.state()) {
                case CAPTURED -> "✔";
                case FAILED -> "✘";
                case ENCOUNTERED -> "●";
            };
            NetworkManager.sendToPlayer(player, new WaypointDiscoveredPayload(
                    marker + " " + NuzlockeManager.zoneName(key).getString(), pos.getX(), pos.getY(), pos.getZ(), false));
            sent++;
        }
        // The sent count covers only zones that had a position, so it can be lower than the number
        // of records; it is copied to a final local for the lambda.
        int total = sent;
        source.sendSuccess(() -> Component.literal("[Cobblemon Routes] " + total + " zone waypoint(s) sent to your map (Xaero)."
                + " Biome zones have no map anchor."), false);
        return sent;
    }

    private static int reset(CommandSourceStack source, ServerPlayer target) {
        // The record count that resetPlayer returns is both reported and used as the command
        // result. Passing true to sendSuccess also broadcasts the message to operators.
        int removed = NuzlockeData.get(source.getServer()).resetPlayer(target.getUUID());
        source.sendSuccess(() -> Component.literal("[Cobblemon Routes] Cleared " + removed + " zone record(s) for "
                + target.getGameProfile().getName() + "."), true);
        return removed;
    }

    /** Revives every dead mon in the target's party and lifts a lost run. */
    private static int revive(CommandSourceStack source, ServerPlayer target) {
        // Only the party is scanned, so dead Pokémon stored in the PC stay dead.
        int count = 0;
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(target)) {
            if (p != null && NuzlockeManager.isDead(p)) {
                NuzlockeManager.revive(p);
                count++;
            }
        }
        NuzlockeData data = NuzlockeData.get(source.getServer());
        // The game mode is forced back to survival only when the run was marked lost. Reviving
        // Pokémon on its own leaves the player's mode unchanged.
        if (data.isLost(target.getUUID())) {
            data.clearLost(target.getUUID());
            target.setGameMode(GameType.SURVIVAL);
        }
        int revived = count;
        source.sendSuccess(() -> Component.literal("[Cobblemon Routes] Revived " + revived + " dead Pokémon in "
                + target.getGameProfile().getName() + "'s party."), true);
        // Returns the number of Pokémon revived, which is 0 when the command only lifted a lost
        // run.
        return count;
    }
}
