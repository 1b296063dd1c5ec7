package com.talvozo.nickname;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.TalvoZo;
import com.talvozo.network.OpenNicknamePayload;
import com.talvozo.network.SubmitNicknamePayload;
import com.talvozo.nuzlocke.NuzlockeManager;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server side of the mandatory-nickname rule.
 *
 * <p>Newly obtained Pokémon without a nickname are collected during a tick, then queued
 * per player at the end of the tick. The head of each queue is the prompt currently on
 * the player's screen; each submission names the Pokémon it belongs to and only counts
 * for that head.
 */
public final class NicknamePrompter {

    /**
     * Set when the server starts and cleared when it stops. resolve returns null while this is
     * null.
     */
    private static MinecraftServer server;
    /** Pokémon reported this tick, queued for their players at flush time. */
    private static final Map<UUID, Pending> pending = new ConcurrentHashMap<>();
    /** Per-player queue of Pokémon still waiting for a nickname; the head is the one on screen. */
    private static final Map<UUID, Deque<Prompt>> queues = new ConcurrentHashMap<>();
    /**
     * Ids of Pokémon already queued or found already named. mark and flush skip them, so each
     * Pokémon is prompted at most once until the server stops or its player leaves unanswered.
     */
    private static final Set<UUID> handled = ConcurrentHashMap.newKeySet();

    private NicknamePrompter() {}

    public static void register() {
        LifecycleEvent.SERVER_STARTED.register(s -> server = s);
        // Clearing all state on stop keeps prompts from carrying over into the next server run in
        // the same process.
        LifecycleEvent.SERVER_STOPPED.register(s -> {
            server = null;
            pending.clear();
            queues.clear();
            handled.clear();
        });
        // Drop the player's queue when they leave. Its Pokémon leave handled too, so a later report
        // can queue them again.
        PlayerEvent.PLAYER_QUIT.register(player -> {
            Deque<Prompt> queue = queues.remove(player.getUUID());
            if (queue != null) queue.forEach(prompt -> handled.remove(prompt.pokemonUuid()));
        });

        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL,
                e -> mark(e.getPlayer(), e.getPokemon(), ObtainMethod.CAPTURED));
        CobblemonEvents.STARTER_CHOSEN.subscribe(Priority.NORMAL,
                e -> mark(e.getPlayer(), e.getPokemon(), ObtainMethod.GIFT));
        CobblemonEvents.HATCH_EGG_POST.subscribe(Priority.NORMAL,
                e -> mark(e.getPlayer(), e.getPokemon(), ObtainMethod.EGG));
        // This event gives only a player id. If that player is not online, resolve returns null
        // and mark ignores the event.
        CobblemonEvents.POKEMON_GAINED.subscribe(Priority.NORMAL,
                e -> mark(resolve(e.getPlayerId()), e.getPokemon(), ObtainMethod.OBTAINED));

        // Flushing after the tick lets every event for one Pokémon in that tick merge before any
        // prompt is sent.
        TickEvent.SERVER_POST.register(NicknamePrompter::flush);

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SubmitNicknamePayload.ID,
                SubmitNicknamePayload.CODEC, (payload, ctx) -> {
                    ServerPlayer sender = (ServerPlayer) ctx.getPlayer();
                    // Queued onto the server thread, where the queues and the Pokémon are also
                    // handled.
                    ctx.queue(() -> applyNickname(sender, payload.pokemonUuid(), payload.nickname()));
                });

        TalvoZo.LOGGER.info("[Cobblemon Routes] Mandatory-nickname prompter registered.");
    }

    /** Looks up an online player by UUID; null when the server is not running or the id is missing. */
    private static ServerPlayer resolve(UUID playerId) {
        return server == null || playerId == null ? null : server.getPlayerList().getPlayer(playerId);
    }

    private static boolean hasNickname(Pokemon pokemon) {
        Component nick = pokemon.getNickname();
        // A blank nickname counts as none, so a whitespace-only name still triggers a prompt.
        return nick != null && !nick.getString().isBlank();
    }

    /**
     * Records a Pokémon for this tick's flush. The nickname rule is checked here, at report time.
     */
    private static void mark(ServerPlayer player, Pokemon pokemon, ObtainMethod method) {
        if (player == null || pokemon == null || !NuzlockeManager.effectiveRules().requireNicknames()) return;
        UUID id = pokemon.getUuid();
        if (id == null || handled.contains(id)) return;
        // Already named (e.g. picked a nickname at capture): nothing to ask.
        if (hasNickname(pokemon)) {
            handled.add(id);
            return;
        }
        // Several events can report the same Pokémon in one tick; keep the first report's
        // player and Pokémon, but take the more specific obtain method.
        pending.merge(id, new Pending(player, pokemon, method),
                (oldP, newP) -> newP.method().isSpecific() && !oldP.method().isSpecific()
                        ? new Pending(oldP.player(), oldP.pokemon(), newP.method()) : oldP);
    }

    private static void flush(MinecraftServer s) {
        if (pending.isEmpty()) return;
        for (Map.Entry<UUID, Pending> entry : pending.entrySet()) {
            UUID id = entry.getKey();
            Pending p = entry.getValue();
            // A later event in the same tick may have found the Pokémon already named and added it
            // to handled after it entered pending.
            if (handled.contains(id)) continue;
            ServerPlayer player = p.player();
            // The player left: no prompt, and the id stays out of handled, so a later report can
            // queue the Pokémon again.
            if (player == null || player.hasDisconnected()) continue;
            // Translated species name for the screen's title.
            String species = p.pokemon().getSpecies().getTranslatedName().getString();
            enqueue(player, new Prompt(id, p.pokemon(), species, p.method(), p.pokemon().getLevel()));
            handled.add(id);
        }
        pending.clear();
    }

    private static void enqueue(ServerPlayer player, Prompt prompt) {
        Deque<Prompt> queue = queues.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());
        // Checked before adding: an empty queue means no prompt is on the player's screen yet.
        boolean idle = queue.isEmpty();
        queue.addLast(prompt);
        // Nothing on screen: this one takes it. Otherwise it waits its turn.
        if (idle) send(player, prompt);
    }

    private static void send(ServerPlayer player, Prompt prompt) {
        NetworkManager.sendToPlayer(player, new OpenNicknamePayload(
                prompt.pokemonUuid(), prompt.species(), prompt.method().name(), prompt.level()));
    }

    /**
     * The head leaves the queue only after a matching, non-empty answer. Anything else leaves the
     * current prompt open.
     */
    private static void applyNickname(ServerPlayer sender, UUID pokemonUuid, String raw) {
        if (sender == null) return;
        Deque<Prompt> queue = queues.get(sender.getUUID());
        if (queue == null) return;
        // The answer only counts for the Pokémon currently on screen. A packet naming
        // anything else is stale (or hand-crafted); ignoring it is what keeps a
        // nickname from ever landing on a Pokémon the player did not just answer for.
        Prompt head = queue.peekFirst();
        if (head == null || !head.pokemonUuid().equals(pokemonUuid)) return;

        String name = sanitize(raw);
        if (name.isEmpty()) return; // Leave it open: the player has to name it.
        head.pokemon().setNickname(Component.literal(name));

        // The next prompt is sent only after the current one is answered, so the player sees one
        // prompt at a time.
        queue.removeFirst();
        Prompt next = queue.peekFirst();
        // An emptied queue is dropped, so the map holds only players who still have an open
        // prompt.
        if (next != null) send(sender, next);
        else queues.remove(sender.getUUID());
    }

    private static String sanitize(String raw) {
        if (raw == null) return "";
        // strip also removes Unicode whitespace. Example: "  Sparky  " becomes "Sparky", and an
        // all-space answer becomes empty and is refused.
        String trimmed = raw.strip();
        // Cap at 30 characters so a hand-crafted packet cannot set an overlong nickname.
        return trimmed.length() > 30 ? trimmed.substring(0, 30) : trimmed;
    }

    /** A Pokémon reported this tick, waiting for the next flush. */
    private record Pending(ServerPlayer player, Pokemon pokemon, ObtainMethod method) {}

    /**
     * Species and level are taken at flush time and are not refreshed while the prompt waits in
     * the queue.
     */
    private record Prompt(UUID pokemonUuid, Pokemon pokemon, String species, ObtainMethod method, int level) {}
}
