// Stand-in for Architectury (small working replacement): dev.architectury.event.events.common.PlayerEvent.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.level.ServerPlayer;

public interface PlayerEvent {
    Event<PlayerJoin> PLAYER_JOIN = new Event<>(PlayerJoin.class);
    Event<PlayerQuit> PLAYER_QUIT = new Event<>(PlayerQuit.class);

    interface PlayerJoin {
        void join(ServerPlayer player);
    }

    interface PlayerQuit {
        void quit(ServerPlayer player);
    }
}
