/*
 * Wires up the mod's shared startup. init() registers the Gson-backed config, then five receivers
 * for server-to-client payloads, then each feature's register(), and finally logs two config
 * values. Every receiver hands its work to ctx.queue, so screens, toasts, waypoints and the route
 * map are touched from the client's main thread and not from the network thread. cfg() and
 * configHolder() both expose the config, and both rely on init() having registered it first.
 */
package com.talvozo;

import com.talvozo.battle.AggressiveChallenge;
import com.talvozo.client.NicknameScreenManager;
import com.talvozo.client.RouteMapClient;
import com.talvozo.client.RouteToastClient;
import com.talvozo.client.SummaryScreen;
import com.talvozo.client.WaypointClient;
import com.talvozo.config.TalvoZoConfig;
import com.talvozo.item.TalvoZoItems;
import com.talvozo.network.OpenNicknamePayload;
import com.talvozo.network.RouteMapPayload;
import com.talvozo.network.RouteToastPayload;
import com.talvozo.network.SummaryScreenPayload;
import com.talvozo.network.WaypointDiscoveredPayload;
import com.talvozo.nickname.NicknamePrompter;
import com.talvozo.nuzlocke.DefeatedCatch;
import com.talvozo.nuzlocke.NuzlockeManager;
import com.talvozo.nuzlocke.NuzlockeSetup;
import com.talvozo.nuzlocke.SoullockManager;
import com.talvozo.nuzlocke.ZoneTracker;
import com.talvozo.route.RouteGenerator;
import com.talvozo.route.RouteTracker;
import com.talvozo.route.RouteTrainers;
import com.talvozo.starter.StarterRandomizer;

import dev.architectury.networking.NetworkManager;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigHolder;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point. {@link #init()} registers the config, the receivers for the
 * server-to-client payloads, and every feature.
 */
public final class TalvoZo {
    public static final String MOD_ID = "cobblemon_routes";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private TalvoZo() {}

    /**
     * Set once by init() and null until then; cfg() does not read this field.
     */
    private static ConfigHolder<TalvoZoConfig> configHolder;

    /** Common init. */
    public static void init() {
        // Must run before anything calls cfg(), since cfg() looks the holder up from AutoConfig by
        // class; the log at the end of init() relies on this order.
        configHolder = AutoConfig.register(TalvoZoConfig.class, GsonConfigSerializer::new);

        // The payload is only enqueued here; NicknameScreenManager's tick decides when its screen
        // appears, so prompts that arrive together are shown one after another.
        NetworkManager.registerReceiver(
                NetworkManager.Side.S2C,
                OpenNicknamePayload.ID,
                OpenNicknamePayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> NicknameScreenManager.enqueue(payload))
        );

        NetworkManager.registerReceiver(NetworkManager.Side.S2C,
                WaypointDiscoveredPayload.ID, WaypointDiscoveredPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> WaypointClient.onDiscovered(Minecraft.getInstance(), payload)));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C,
                RouteToastPayload.ID, RouteToastPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> RouteToastClient.show(Minecraft.getInstance(), payload)));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C,
                RouteMapPayload.ID, RouteMapPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> RouteMapClient.update(payload)));

        // Unlike the other receivers, this one opens a screen directly, replacing whatever screen
        // is currently open.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C,
                SummaryScreenPayload.ID, SummaryScreenPayload.CODEC,
                (payload, ctx) -> ctx.queue(() -> Minecraft.getInstance().setScreen(new SummaryScreen(payload))));

        TalvoZoItems.register();

        NuzlockeSetup.register();
        NicknamePrompter.register();
        NuzlockeManager.register();

        ZoneTracker.register();

        DefeatedCatch.register();
        SoullockManager.register();

        StarterRandomizer.register();

        RouteGenerator.register();

        RouteTracker.register();

        RouteTrainers.register();

        AggressiveChallenge.register();

        // Reads through cfg(), so it reports the values loaded by the registration at the top of
        // init().
        LOGGER.info("[Cobblemon Routes] Common init complete — config loaded (starter mode: {}, EXP x{}).",
                cfg().starter_selection_mode, cfg().nuzlocke_exp_boost.multiplier);
    }

    /** The live effective config. */
    public static TalvoZoConfig cfg() {
        // Fetches the registered holder on every call instead of using the configHolder field, so
        // it returns whatever config object that holder currently holds.
        return AutoConfig.getConfigHolder(TalvoZoConfig.class).getConfig();
    }

    /** The config holder. {@code null} before {@link #init()}. */
    public static ConfigHolder<TalvoZoConfig> configHolder() {
        return configHolder;
    }
}
