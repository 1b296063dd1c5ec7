// Stand-in for Architectury (small working replacement): dev.architectury.event.events.client.ClientPlayerEvent.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;

import net.minecraft.client.player.LocalPlayer;

public interface ClientPlayerEvent {
    Event<ClientPlayerJoin> CLIENT_PLAYER_JOIN = new Event<>(ClientPlayerJoin.class);

    interface ClientPlayerJoin {
        void join(LocalPlayer player);
    }
}
