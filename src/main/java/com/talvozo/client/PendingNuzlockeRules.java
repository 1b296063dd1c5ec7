package com.talvozo.client;

import com.talvozo.TalvoZo;
import com.talvozo.config.TalvoZoConfig;
import com.talvozo.network.SubmitNuzlockeSetupPayload;
import com.talvozo.nuzlocke.NuzlockeRules;

import net.minecraft.client.Minecraft;

/**
 * The nuzlocke setup the client has edited in the options GUI, or {@code null} when no edit is pending. It carries a full
 * {@link NuzlockeRules} snapshot. When the edit is taken, its client-side prefs are also applied to this client's own config.
 */
public final class PendingNuzlockeRules {
    private PendingNuzlockeRules() {}

    /**
     * volatile so that a set on one thread is seen by currentRules or take on another.
     */
    private static volatile SubmitNuzlockeSetupPayload pending;

    /** Stores a complete GUI edit, replacing any earlier one. */
    public static void set(SubmitNuzlockeSetupPayload rules) {
        pending = rules;
    }

    /** The pending edit, cleared, with its client prefs applied. Null when none was made. */
    public static SubmitNuzlockeSetupPayload take() {
        // Read once into a local so the null check and the use see the same value.
        SubmitNuzlockeSetupPayload r = pending;
        pending = null;
        if (r != null) applyClientPrefs(r.rules());
        return r;
    }

    /** The rules behind the pending edit, else the rules built from the current config. */
    public static NuzlockeRules currentRules() {
        // The same single read applies here. With no edit pending, fresh rules are built from the
        // config on each call.
        SubmitNuzlockeSetupPayload r = pending;
        return r != null ? r.rules() : NuzlockeRules.fromConfig(TalvoZo.cfg());
    }

    /**
     * Copies the edit's client prefs (zone notification style, Xaero chunk paint) onto this client's config and saves it if
     * anything changed. An unknown notification style keeps the current one. Runs on the client thread.
     */
    private static void applyClientPrefs(NuzlockeRules rules) {
        // Posted to the client thread. The caller already has the payload back before these prefs
        // are written.
        Minecraft.getInstance().execute(() -> {
            TalvoZoConfig cfg = TalvoZo.cfg();
            boolean changed = false;
            TalvoZoConfig.ZoneNotification style;
            // valueOf throws IllegalArgumentException for an unknown name, which keeps the current
            // style.
            try { style = TalvoZoConfig.ZoneNotification.valueOf(rules.str("zone_notification")); }
            catch (IllegalArgumentException e) { style = cfg.zone_notification; }
            if (cfg.zone_notification != style) { cfg.zone_notification = style; changed = true; }
            boolean paint = rules.bool("xaero_chunk_paint");
            if (cfg.xaero_chunk_paint != paint) { cfg.xaero_chunk_paint = paint; changed = true; }
            // The config is only saved when a value actually changed.
            if (changed) TalvoZo.configHolder().save();
        });
    }
}
