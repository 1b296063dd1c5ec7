// Stand-in for Architectury (small working replacement): dev.architectury.event.events.common.TickEvent.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.MinecraftServer;

public interface TickEvent {
    Event<Server> SERVER_POST = new Event<>(Server.class);

    interface Server {
        void tick(MinecraftServer server);
    }
}
