/*
 * Runs the soul-link feature on the server: shared deaths, a send-out guard, and the commands that
 * build links. A link starts as an in-memory PendingLink in a static map keyed by its initiator.
 * It completes once every participant has accepted, or it is dropped on decline or when its
 * game-time deadline passes. A completed link is turned into one SoullockData group per party slot
 * that all participants can fill. The static server field is set when the server starts and
 * cleared when it stops, and the send-out guard does nothing while it is null.
 */
package com.talvozo.nuzlocke;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.TalvoZo;
import com.talvozo.network.SummaryScreenPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Soullock: players can soul-link several Pokémon into one group, and within a
 * group deaths are SHARED — if one linked Pokémon dies, every linked Pokémon in
 * the group faints instantly. A lone-combat guard stops a linked Pokémon from
 * being sent out unless every partner is in its (online) owner's party.
 */
public final class SoullockManager {

    /** A pending group link request, waiting for the other online participants. */
    private static final class PendingLink {
        /**
         * Key of this request in the pending map, so the finished request can be removed by it.
         */
        final UUID initiator;
        /**
         * Player UUIDs of everyone in the link, initiator included, in the order they were given
         * to the command.
         */
        final Set<UUID> participants;
        /**
         * Grows as players accept. The request is complete once it contains every participant.
         */
        final Set<UUID> accepted;
        /**
         * Overworld game time at which expireRequests drops the request. The comparison is
         * inclusive.
         */
        long expiryTick;

        PendingLink(UUID initiator, Set<UUID> participants, long expiryTick) {
            this.initiator = initiator;
            this.participants = participants;
            this.accepted = new LinkedHashSet<>();
            // The initiator never has to run accept. accept also skips requests the sender has
            // already accepted, so an initiator cannot pick up their own request.
            this.accepted.add(initiator); // initiator accepts implicitly
            this.expiryTick = expiryTick;
        }
    }

    /**
     * Set from the lifecycle events and read by the send-out guard, which returns at once while
     * this is null.
     */
    private static MinecraftServer server;
    /**
     * Keyed by initiator, so each player has at most one outgoing request. The map is only held in
     * memory, so requests do not survive a restart.
     */
    private static final Map<UUID, PendingLink> pending = new ConcurrentHashMap<>();

    private SoullockManager() {}

    public static void register() {
        LifecycleEvent.SERVER_STARTED.register(state -> server = state);
        LifecycleEvent.SERVER_STOPPED.register(state -> {
            server = null;
            // Requests are dropped when the server stops, so none carry over into a later start in
            // the same process.
            pending.clear();
        });
        // Runs after every server tick and checks each pending request for expiry.
        TickEvent.SERVER_POST.register(SoullockManager::expireRequests);
        CommandRegistrationEvent.EVENT.register(
            (dispatcher, registryAccess, environment) -> registerCommands(dispatcher));

        // Lone-combat guard, at HIGH priority: a linked Pokémon may only be sent
        // out while every partner sits in its online owner's party; otherwise the
        // send-out is cancelled.
        CobblemonEvents.POKEMON_SENT_PRE.subscribe(Priority.HIGH, e -> {
            if (server == null) return;
            // All three must hold. For example, with Soullock enabled but preventLoneCombat off, a
            // linked Pokémon can be sent out freely.
            boolean active = NuzlockeManager.effectiveRules().enableSoullock()
                    && NuzlockeManager.effectiveRules().preventLoneCombat()
                    && NuzlockeManager.nuzlockeOn();
            if (!active) return;

            Pokemon pokemon = e.getPokemon();
            // groupOf scans every group in turn. A Pokémon in no group is never blocked.
            SoullockData.Group group = SoullockData.get(server).groupOf(pokemon.getUuid());
            if (group == null) return;

            // members() returns a copy, so the loop reads a snapshot of the group.
            for (var member : group.members().entrySet()) {
                if (member.getKey().equals(pokemon.getUuid())) continue;
                // The partner counts as present only if its owner is online and the Pokémon sits
                // in that owner's party. A partner in the PC, or one whose owner is offline, fails
                // the check.
                ServerPlayer partnerOwner = server.getPlayerList().getPlayer(member.getValue());
                boolean partnerActive = partnerOwner != null
                    && partyContains(partnerOwner, member.getKey());
                if (partnerActive) continue;

                // The first missing partner cancels the send-out and ends the handler, so the
                // player sees at most one message.
                e.cancel();
                // With no owning player the cancel still happens, just without a message.
                ServerPlayer owner = pokemon.getOwnerPlayer();
                if (owner != null) {
                    owner.displayClientMessage(Component.translatable(
                        "message.cobblemon_routes.soullock.lone_combat",
                        pokemon.getDisplayName(false))
                        .withStyle(ChatFormatting.RED), false);
                }
                return;
            }
        });

        TalvoZo.LOGGER.info("[Cobblemon Routes] Soullock registered (shared death + lone-combat block).");
    }

    /** True if {@code pokemonUuid} is inside {@code player}'s active party. */
    private static boolean partyContains(ServerPlayer player, UUID pokemonUuid) {
        // Empty party slots come back as null and are skipped. The match is by Pokémon UUID.
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            if (p != null && pokemonUuid.equals(p.getUuid())) return true;
        }
        return false;
    }

    /**
     * Called by {@link NuzlockeManager} when a linked Pokémon dies. Faints every
     * living partner in its group server-side (dead flag, fainted timer and zero
     * health) and notifies the affected online owners.
     */
    static void onSoulDeath(MinecraftServer s, UUID deadPokemon) {
        // Groups stay saved while Soullock is disabled, but no shared faint happens until it is
        // enabled again.
        if (!NuzlockeManager.effectiveRules().enableSoullock()) return;
        SoullockData.Group group = SoullockData.get(s).groupOf(deadPokemon);
        if (group == null) return;
        for (var member : group.members().entrySet()) {
            if (member.getKey().equals(deadPokemon)) continue;
            // Looks the partner up by its stored owner UUID, in the party first and then the PC.
            // It yields null if the Pokémon is in neither, and such a partner is skipped.
            Pokemon partner = resolve(s, member.getValue(), member.getKey());
            // Partners that are already dead keep their state, and their owners get no second
            // message.
            if (partner == null || NuzlockeManager.isDead(partner)) continue;

            // Mark the dead flag first, then faint the partner server-side.
            partner.getPersistentData().putBoolean(NuzlockeManager.DEAD_KEY, true);
            partner.setFaintedTimer(Integer.MAX_VALUE);
            partner.setCurrentHealth(0);
            partner.onChange(null);

            // Partners of offline owners are still fainted, but their owners get no message and no
            // game-over check.
            ServerPlayer owner = s.getPlayerList().getPlayer(member.getValue());
            if (owner != null) {
                owner.displayClientMessage(Component.translatable(
                    "message.cobblemon_routes.soullock.shared_death", partner.getDisplayName(false))
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
                // The game-over check runs for each partner's owner right after that partner is
                // fainted.
                NuzlockeManager.checkGameOver(owner);
            }
        }
    }

    /**
     * Takes the owner's UUID rather than a ServerPlayer, so it is also used for owners who are not
     * online, such as in status. Party slots are searched before the PC.
     */
    private static Pokemon resolve(MinecraftServer s, UUID owner, UUID pokemonUuid) {
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(owner, s.registryAccess())) {
            if (p != null && pokemonUuid.equals(p.getUuid())) return p;
        }
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getPC(owner, s.registryAccess())) {
            if (p != null && pokemonUuid.equals(p.getUuid())) return p;
        }
        return null;
    }

    // -------- Commands --------

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // One node is built and attached under two roots, so "/nuzlocke soullock" and
        // "/talvozo soullock" behave the same.
        LiteralCommandNode<CommandSourceStack> soullock = Commands.literal("soullock")
            .then(Commands.literal("link")
                .then(Commands.argument("player2", EntityArgument.player())
                    .executes(ctx -> link(ctx.getSource(),
                        EntityArgument.getPlayer(ctx, "player2"), null, null))
                    .then(Commands.argument("player3", EntityArgument.player())
                        .executes(ctx -> link(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player2"),
                            EntityArgument.getPlayer(ctx, "player3"), null))
                        .then(Commands.argument("player4", EntityArgument.player())
                            .executes(ctx -> link(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player2"),
                                EntityArgument.getPlayer(ctx, "player3"),
                                EntityArgument.getPlayer(ctx, "player4")))))))
            .then(Commands.literal("accept")
                .executes(ctx -> accept(ctx.getSource())))
            .then(Commands.literal("decline")
                .executes(ctx -> decline(ctx.getSource())))
            .then(Commands.literal("unlink")
                .executes(ctx -> unlink(ctx.getSource())))
            .then(Commands.literal("status")
                .executes(ctx -> status(ctx.getSource())))
            .then(Commands.literal("summary")
                .executes(ctx -> summary(ctx.getSource())))
            .build();

        // The same built node is attached under both roots, so a change to the subtree affects
        // both commands.
        dispatcher.register(Commands.literal("nuzlocke").then(soullock));
        dispatcher.register(Commands.literal("talvozo").then(soullock));
    }

    /** Starts a group link with up to three partners (sender + p2..p4). */
    private static int link(CommandSourceStack source, ServerPlayer p2, ServerPlayer p3, ServerPlayer p4)
            throws CommandSyntaxException {
        // Throws for sources that are not players, such as the console, so every subcommand is
        // player-only.
        ServerPlayer sender = source.getPlayerOrException();
        if (!NuzlockeManager.effectiveRules().enableSoullock()) {
            source.sendSuccess(() -> Component.translatable(
                "message.cobblemon_routes.soullock.disabled")
                .withStyle(ChatFormatting.RED), false);
            return 0;
        }

        // The sender implicitly participates, so every other party is explicit.
        Set<ServerPlayer> players = new LinkedHashSet<>();
        // The set removes duplicates. Naming yourself as player2 leaves a size of 1 and is
        // rejected below. Naming the same player twice counts that player once.
        players.add(sender);
        players.add(p2);
        if (p3 != null) players.add(p3);
        if (p4 != null) players.add(p4);
        if (players.size() < 2) {
            source.sendSuccess(() -> Component.literal(
                "[Cobblemon Routes] Link yourself with at least one OTHER player."), false);
            return 0;
        }
        // The limit includes the sender. With a limit of 2, the sender plus two others gives 3 and
        // is refused.
        int maxPlayers = NuzlockeManager.effectiveRules().soullockMaxPlayers();
        if (players.size() > maxPlayers) {
            source.sendSuccess(() -> Component.translatable(
                "message.cobblemon_routes.soullock.too_many", maxPlayers)
                .withStyle(ChatFormatting.RED), false);
            return 0;
        }

        SoullockData data = SoullockData.get(source.getServer());
        // This is only a pre-check. Parties can change while the request waits, so finalizeLink
        // checks every slot again.
        if (countLinkableSlots(data, players) == 0) {
            source.sendSuccess(() -> Component.literal(
                "[Cobblemon Routes] No linkable slots (each slot needs a living, unlinked Pokémon for EVERY player)."), false);
            return 0;
        }

        Set<UUID> participants = new LinkedHashSet<>();
        for (ServerPlayer p : players) participants.add(p.getUUID());
        int timeoutSeconds = NuzlockeManager.effectiveRules().soullockRequestSeconds();
        // There are 20 game ticks per second, multiplied as a long. For example, a 60-second
        // timeout at game time 1000 expires at 2200.
        long expiry = source.getServer().overworld().getGameTime() + timeoutSeconds * 20L;
        // Replaces any earlier request from this sender without notifying its participants.
        pending.put(sender.getUUID(), new PendingLink(sender.getUUID(), participants, expiry));

        for (ServerPlayer p : players) {
            // Identity comparison works here because the set holds the same ServerPlayer objects
            // the command resolved.
            if (p == sender) continue;
            p.displayClientMessage(Component.translatable(
                "message.cobblemon_routes.soullock.request_received",
                sender.getGameProfile().getName(), timeoutSeconds)
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        int others = players.size() - 1;
        source.sendSuccess(() -> Component.translatable(
            "message.cobblemon_routes.soullock.request_sent", others)
            .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        // 1 means the request was sent. The groups themselves are only created in accept.
        return 1;
    }

    private static int accept(CommandSourceStack source)
            throws CommandSyntaxException {
        ServerPlayer sender = source.getPlayerOrException();
        PendingLink request = null;
        // Takes the first request that lists the sender and that the sender has not yet accepted.
        // With several invitations, which one comes first depends on ConcurrentHashMap iteration
        // order, not on when they were sent.
        for (PendingLink pl : pending.values()) {
            if (pl.participants.contains(sender.getUUID()) && !pl.accepted.contains(sender.getUUID())) {
                request = pl;
                break;
            }
        }
        if (request == null) {
            source.sendSuccess(() -> Component.translatable(
                "message.cobblemon_routes.soullock.no_pending")
                .withStyle(ChatFormatting.GRAY), false);
            return 0;
        }
        request.accepted.add(sender.getUUID());
        // Later accepters are told to wait until the last participant accepts. That final accept
        // then finalizes the link.
        if (!request.accepted.containsAll(request.participants)) {
            source.sendSuccess(() -> Component.translatable(
                "message.cobblemon_routes.soullock.accepted_waiting")
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
            return 1;
        }

        // Removed before finalizing, so the request cannot be accepted again or expire later, even
        // if finalizeLink creates nothing.
        pending.remove(request.initiator);
        int created = finalizeLink(source.getServer(), request.participants);
        // Zero covers both a participant going offline and no slot still qualifying, and both send
        // the same slots_changed message.
        if (created == 0) {
            notifyParticipants(source.getServer(), request, "message.cobblemon_routes.soullock.slots_changed");
        }
        // The command result is the number of groups created, or 1 while others still have to
        // accept.
        return created;
    }

    private static int decline(CommandSourceStack source)
            throws CommandSyntaxException {
        ServerPlayer sender = source.getPlayerOrException();
        boolean removed = false;
        // Removes every request naming the sender, including one the sender started, and notifies
        // all participants of each one.
        Iterator<Map.Entry<UUID, PendingLink>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            PendingLink pl = it.next().getValue();
            if (pl.participants.contains(sender.getUUID())) {
                it.remove();
                removed = true;
                notifyParticipants(source.getServer(), pl, "message.cobblemon_routes.soullock.declined");
            }
        }
        if (!removed) {
            source.sendSuccess(() -> Component.translatable(
                "message.cobblemon_routes.soullock.no_pending")
                .withStyle(ChatFormatting.GRAY), false);
        }
        return removed ? 1 : 0;
    }

    /** Counts party slots where every player has a living, unlinked Pokémon. */
    private static int countLinkableSlots(SoullockData data, Set<ServerPlayer> players) {
        int count = 0;
        // Slots are compared by index across players, so a link always pairs the Pokémon at the
        // same slot number. For example, if the sender fills slots 0–2 and the partner fills 0–5,
        // at most 3 slots qualify.
        for (int slot = 0; slot < 6; slot++) {
            boolean ok = true;
            for (ServerPlayer p : players) {
                // An empty slot, a dead Pokémon or one already in a group disqualifies the whole
                // slot for everyone.
                Pokemon candidate = Cobblemon.INSTANCE.getStorage().getParty(p).get(slot);
                if (candidate == null
                    || NuzlockeManager.isDead(candidate)
                    || data.isLinked(candidate.getUuid())) {
                    ok = false;
                    break;
                }
            }
            if (ok) count++;
        }
        return count;
    }

    /** Links every occupied slot where ALL players have a living, unlinked Pokémon. */
    private static int finalizeLink(MinecraftServer s, Set<UUID> participantIds) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID id : participantIds) {
            ServerPlayer p = s.getPlayerList().getPlayer(id);
            // All or nothing: if any participant is offline, no group is created at all.
            if (p == null) return 0; // someone logged out between accept and finalize
            players.add(p);
        }
        SoullockData data = SoullockData.get(s);
        int created = 0;
        for (int slot = 0; slot < 6; slot++) {
            Map<UUID, UUID> members = new LinkedHashMap<>();
            for (ServerPlayer p : players) {
                Pokemon candidate = Cobblemon.INSTANCE.getStorage().getParty(p).get(slot);
                if (candidate == null
                    || NuzlockeManager.isDead(candidate)
                    || data.isLinked(candidate.getUuid())) {
                    // Clearing on failure leaves an empty map, and with at least two players the
                    // size check below rejects it.
                    members.clear();
                    break;
                }
                members.put(candidate.getUuid(), p.getUUID());
            }
            // A group is created only when every player added a Pokémon for this slot.
            if (members.size() == players.size()) {
                // createGroup marks the saved data dirty for each group.
                data.createGroup(members);
                created++;
            }
        }
        if (created > 0) {
            // Names are joined in participant order, which starts with the initiator.
            String names = String.join(" + ", players.stream()
                .map(p -> p.getGameProfile().getName()).toList());
            s.getPlayerList().broadcastSystemMessage(Component.translatable(
                "message.cobblemon_routes.soullock.linked", names, created)
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        return created;
    }

    /** Tells every participant the request ended, with the same message key. */
    private static void notifyParticipants(MinecraftServer s, PendingLink pl, String key) {
        for (UUID id : pl.participants) {
            // Offline participants are skipped and get no notice.
            ServerPlayer p = s.getPlayerList().getPlayer(id);
            if (p != null) {
                p.displayClientMessage(Component.translatable(key)
                    .withStyle(ChatFormatting.GRAY), false);
            }
        }
    }

    private static void expireRequests(MinecraftServer s) {
        // Returns early on most ticks, when no request is waiting.
        if (pending.isEmpty()) return;
        long now = s.overworld().getGameTime();
        Iterator<PendingLink> it = pending.values().iterator();
        while (it.hasNext()) {
            PendingLink pl = it.next();
            // Inclusive comparison: a request made at tick 1000 with a 1-second timeout is dropped
            // at tick 1020.
            if (now >= pl.expiryTick) {
                // Removing through the iterator lets the scan keep going after each removal.
                it.remove();
                notifyParticipants(s, pl, "message.cobblemon_routes.soullock.expired");
            }
        }
    }

    private static int unlink(CommandSourceStack source)
            throws CommandSyntaxException {
        ServerPlayer sender = source.getPlayerOrException();
        // Counts every group the sender left. A three-player group keeps its other two members and
        // still counts. Groups left with fewer than two members are deleted.
        int dissolved = SoullockData.get(source.getServer()).unlinkPlayer(sender.getUUID());
        source.sendSuccess(() -> Component.literal(
            "[Cobblemon Routes] " + dissolved + " soul link(s) dissolved."), false);
        return dissolved;
    }

    private static int status(CommandSourceStack source)
            throws CommandSyntaxException {
        ServerPlayer sender = source.getPlayerOrException();
        // Groups where the sender owns at least one member.
        List<SoullockData.Group> groups = SoullockData.get(source.getServer()).groupsOf(sender.getUUID());
        source.sendSuccess(() -> Component.literal("[Cobblemon Routes] Soul links: " + groups.size()), false);
        int shown = 0;
        for (SoullockData.Group group : groups) {
            // At most 12 groups are listed, but the header and the return value both use the full
            // count.
            if (shown++ >= 12) break;
            StringBuilder line = new StringBuilder("  ");
            for (var m : group.members().entrySet()) {
                // "?" is shown when the Pokémon is in neither the party nor the PC of its stored
                // owner.
                Pokemon member = resolve(source.getServer(), m.getValue(), m.getKey());
                ServerPlayer owner = source.getServer().getPlayerList().getPlayer(m.getValue());
                // The line starts as two spaces, so the separator goes in only before the second
                // and later members.
                if (line.length() > 2) line.append("  ⇄  ");
                line.append(member == null ? "?" : member.getDisplayName(false).getString())
                    .append(" (")
                    .append(owner == null ? "offline" : owner.getGameProfile().getName())
                    .append(member != null && NuzlockeManager.isDead(member) ? ", ✝" : "")
                    .append(")");
            }
            String lineF = line.toString();
            source.sendSuccess(() -> Component.literal(lineF), false);
        }
        return groups.size();
    }

    /** Sends a summary screen with the parties of the caller and every linked partner. */
    private static int summary(CommandSourceStack source)
            throws CommandSyntaxException {
        ServerPlayer sender = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        List<SoullockData.Group> groups = SoullockData.get(server).groupsOf(sender.getUUID());

        // Linked mons + every owner the caller is tied to (their teams are readable).
        var linkedMons = new HashSet<UUID>();
        var owners = new LinkedHashSet<UUID>();
        // Adding the sender first puts the caller's own party at the top. The linked set keeps
        // order and lists each partner once, however many groups they share.
        owners.add(sender.getUUID());
        for (SoullockData.Group g : groups) {
            for (var m : g.members().entrySet()) {
                linkedMons.add(m.getKey());
                owners.add(m.getValue());
            }
        }

        List<SummaryScreenPayload.Line> lines = new ArrayList<>();
        // Without any group, a hint is shown above the caller's own party, which is still listed.
        if (groups.isEmpty()) {
            lines.add(new SummaryScreenPayload.Line(
                "You are not soul-linked yet — start one with /nuzlocke soullock link <player>.",
                0xAAAAAA, false));
            lines.add(new SummaryScreenPayload.Line("", 0xFFFFFF, false));
        }
        for (UUID ownerId : owners) {
            ServerPlayer online = server.getPlayerList().getPlayer(ownerId);
            // Name source order: the online player, then the profile cache, then a fixed
            // placeholder.
            String ownerName = online != null ? online.getGameProfile().getName()
                : (cachedName(server, ownerId) != null ? cachedName(server, ownerId) : "Offline partner");
            lines.add(new SummaryScreenPayload.Line(
                ownerName + (online == null ? "  (offline)" : ""), 0x55FFFF, true));

            boolean any = false;
            // Online owners are read through their player object. Offline owners are read by UUID
            // with the server's registry access.
            Iterable<Pokemon> party = online != null
                ? Cobblemon.INSTANCE.getStorage().getParty(online)
                : Cobblemon.INSTANCE.getStorage().getParty(ownerId, server.registryAccess());
            for (Pokemon p : party) {
                if (p == null) continue;
                any = true;
                boolean dead = NuzlockeManager.isDead(p);
                // The arrow marks Pokémon in any of the caller's groups. The three spaces keep
                // unmarked lines aligned.
                String linked = linkedMons.contains(p.getUuid()) ? "⇄ " : "   ";
                String nick = p.getDisplayName(false).getString();
                String species = p.getSpecies().getTranslatedName().getString();
                // The species is shown in parentheses only when the nickname differs from it.
                String label = nick.equals(species) ? nick : nick + " (" + species + ")";
                lines.add(new SummaryScreenPayload.Line(
                    "  " + linked + label + "  Lv." + p.getLevel()
                        + "  " + p.getCurrentHealth() + "/" + p.getMaxHealth() + " HP"
                        + (dead ? "  ✝ dead" : ""),
                    dead ? 0xFF5555 : 0xFFFFFF, false));
            }
            if (!any) {
                lines.add(new SummaryScreenPayload.Line("  (empty party)", 0xAAAAAA, false));
            }
            lines.add(new SummaryScreenPayload.Line("", 0xFFFFFF, false));
        }

        NetworkManager.sendToPlayer(sender,
            SummaryScreenPayload.of("Soullock — Linked Teams", lines));
        // The result counts the listed owners, including the caller.
        return owners.size();
    }

    /** Best-effort offline name lookup via the player profile cache. */
    private static String cachedName(MinecraftServer server, UUID id) {
        // Any failure during the lookup, or a missing cache, yields null, and the caller then
        // falls back to a placeholder name.
        try {
            var cache = server.getProfileCache();
            if (cache == null) return null;
            var profile = cache.get(id);
            return profile.map(p -> p.getName()).orElse(null);
        } catch (Exception e) {
            return null;
        }
    }
}
