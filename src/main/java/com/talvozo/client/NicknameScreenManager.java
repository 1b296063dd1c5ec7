package com.talvozo.client;

import com.talvozo.network.OpenNicknamePayload;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;

/**
 * Sequences nickname prompts for {@link NicknameScreen}. Prompts received from the server are
 * held in a FIFO queue and shown back-to-back: on confirm the next prompt goes straight up,
 * and {@link #tick} keeps the active prompt on screen.
 */
public final class NicknameScreenManager {

    private NicknameScreenManager() {}

    /**
     * Touched only on the client thread, because receivers queue onto it, so there is no locking.
     */
    private static final Deque<OpenNicknamePayload> pending = new ArrayDeque<>();
    /** The prompt currently shown ({@code null} when idle). */
    private static OpenNicknamePayload active;

    /** Queue a nickname prompt received from the server (called on the client thread). */
    public static void enqueue(OpenNicknamePayload payload) {
        pending.addLast(payload);
    }

    /** Called every client tick. */
    public static void tick(Minecraft client) {
        // A null active prompt means idle; the next queued prompt is pulled only then.
        if (active == null) {
            // The previous prompt is done (or this is the first) — bring up the next queued one.
            active = pending.pollFirst();
            if (active == null) return;
        }
        // Keep the active prompt on screen, replacing whatever else is open.
        if (!(client.screen instanceof NicknameScreen)) {
            // A fresh screen is built from the same payload, so any text typed before the prompt
            // was displaced is lost.
            client.setScreen(new NicknameScreen(active));
        }
    }

    /** Called when the player submits a name: move to the next queued prompt (or close the screen). */
    public static void onConfirmed(Minecraft client) {
        // active stays in step with what is on screen. The next tick then finds a NicknameScreen
        // already open and does nothing.
        active = pending.pollFirst();
        // Show the next queued prompt directly.
        client.setScreen(active == null ? null : new NicknameScreen(active));
    }
}
