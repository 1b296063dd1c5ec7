package com.talvozo.util;

import com.talvozo.TalvoZo;

import java.lang.reflect.Method;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends clientbound packets through the player's connection handler.
 *
 * <p>The handler's {@code send(Packet)} method is resolved <b>reflectively by name</b>
 * (trying {@code send}, the intermediary {@code method_14364}, then {@code sendPacket})
 * so no particular mapping is bound at compile time. The lookup runs once and is cached.
 */
public final class Packets {

    private Packets() {}

    /**
     * Both fields are volatile. A thread that sees resolved as true also sees the sendMethod
     * written before it.
     */
    private static volatile Method sendMethod;
    private static volatile boolean resolved;

    public static void send(ServerPlayer player, Packet<?> packet) {
        // A null player or packet is silently ignored.
        if (player == null || packet == null) return;
        try {
            Object handler = player.connection;                 // ServerGamePacketListenerImpl
            Method m = resolve(handler.getClass());
            if (m != null) m.invoke(handler, packet);
        } catch (Throwable t) {
            TalvoZo.LOGGER.debug("[Cobblemon Routes] packet send failed: {}", t.toString());
        }
    }

    private static Method resolve(Class<?> handlerClass) {
        // A failed lookup is cached as null too. It is never retried, and later sends do nothing.
        if (resolved) return sendMethod;
        for (String name : new String[] { "send", "method_14364", "sendPacket" }) {
            try {
                // getMethod finds only public methods, including inherited ones. The first
                // handler's runtime class decides the method for all later calls.
                Method m = handlerClass.getMethod(name, Packet.class);
                m.setAccessible(true);
                sendMethod = m;
                break;
            } catch (NoSuchMethodException ignored) {
                // try the next name
            }
        }
        if (sendMethod == null) {
            TalvoZo.LOGGER.warn("[Cobblemon Routes] Could not resolve the packet-send method on {}",
                    handlerClass.getName());
        }
        resolved = true;
        return sendMethod;
    }
}
