/*
 * Wires world-level rule setup into the server lifecycle and the network. On server start, rules
 * parked by the singleplayer create-world screen are applied first, then a hardcore world still
 * without rules gets the config values with two Nuzlocke switches forced on; both steps check
 * isWorldConfigured, so parked rules win and neither replaces rules loaded from the save. Client
 * submissions are queued to the game thread, where apply checks permission, refuses a pre-world
 * payload once rules exist, sanitizes and stores the rules, and broadcasts a summary.
 */
package com.talvozo.nuzlocke;

import com.talvozo.TalvoZo;
import com.talvozo.client.PendingNuzlockeRules;
import com.talvozo.network.SubmitNuzlockeSetupPayload;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.networking.NetworkManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * World-creation Nuzlocke rule setup: applies rules parked by the create-world screen at
 * server start, auto-enables Nuzlocke on hardcore worlds, and receives the player's choices.
 */
public final class NuzlockeSetup {

    private NuzlockeSetup() {
    }

    public static void register() {
        // apply rules parked by a singleplayer create-world setup; hardcore worlds without
        // configured rules get the full Nuzlocke ruleset automatically
        LifecycleEvent.SERVER_STARTED.register(server -> {
            NuzlockeData data = NuzlockeData.get(server);
            if (server.isSingleplayer()) {
                SubmitNuzlockeSetupPayload parked = PendingNuzlockeRules.take();
                if (parked != null && !data.isWorldConfigured()) {
                    // Parked rules are sanitized like network submissions before being stored.
                    data.configureWorld(parked.rules().sanitized());
                    TalvoZo.LOGGER.info("[Cobblemon Routes] Create-screen rules applied at server start (before worldgen).");
                }
            }
            if (!data.isWorldConfigured() && server.isHardcore()) {
                // The config snapshot is not sanitized here; only the two flags are forced on.
                data.configureWorld(NuzlockeRules.fromConfig(TalvoZo.cfg())
                        .with("enable_nuzlocke", true).with("nuzlocke_first_encounter_lock", true));
                TalvoZo.LOGGER.info("[Cobblemon Routes] Hardcore world detected → full Nuzlocke rules auto-enabled.");
            }
        });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SubmitNuzlockeSetupPayload.ID,
                SubmitNuzlockeSetupPayload.CODEC,
                (payload, ctx) -> {
                    ServerPlayer sender = (ServerPlayer) ctx.getPlayer();
                    // Queued so that apply runs on the game thread rather than in the network
                    // handler.
                    ctx.queue(() -> apply(sender.getServer(), sender, payload));
                });

        TalvoZo.LOGGER.info("[Cobblemon Routes] Nuzlocke world-setup registered (create-world tabs only).");
    }

    private static boolean canConfigure(MinecraftServer s, ServerPlayer player) {
        // Allowed for the singleplayer owner or any player with permission level 2 or higher.
        return s.isSingleplayerOwner(player.getGameProfile()) || player.hasPermissions(2);
    }

    private static String tick(boolean on) {
        return on ? "✔" : "✘";
    }

    private static void apply(MinecraftServer s, ServerPlayer sender,
                              SubmitNuzlockeSetupPayload payload) {
        if (sender == null || !canConfigure(s, sender)) {
            return;
        }
        NuzlockeData data = NuzlockeData.get(s);
        if (payload.preWorld() && data.isWorldConfigured()) {
            return; // a pre-world payload never overrides rules already applied
        }
        // A payload not marked pre-world replaces rules that are already configured.
        NuzlockeRules rules = payload.rules().sanitized();
        data.configureWorld(rules);
        // With Nuzlocke off only the healing and starter parts follow, e.g. "Nuzlocke OFF ·
        // healing ALL · starters MIX"; healing and starter show the raw stored strings, not the
        // parsed enums.
        String summary = (rules.nuzlocke() ? "Nuzlocke ON" : "Nuzlocke OFF")
                + (rules.nuzlocke() ? " · lock " + tick(rules.encounterLock())
                + " · starter Lv" + rules.starterLevel() + " · expShare " + tick(rules.sharedExp())
                + " · expKO " + tick(rules.expPerKnockout()) + " · expBoost " + rules.expBoost() + "×"
                + " · PClock " + tick(rules.pcOnlyAtBlock()) : "")
                + " · healing " + rules.healingMode() + " · starters " + rules.starterMode();

        s.getPlayerList().broadcastSystemMessage(
                Component.translatable("message.cobblemon_routes.setup.applied", summary).withStyle(ChatFormatting.GOLD), false);
        TalvoZo.LOGGER.info("[Cobblemon Routes] World Nuzlocke rules set by {}: {}.",
                sender.getGameProfile().getName(), summary);
    }
}
