// Stand-in for Architectury (small working replacement): dev.architectury.event.events.client.ClientGuiEvent.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.hooks.client.screen.ScreenAccess;

import net.minecraft.client.gui.screens.Screen;

public interface ClientGuiEvent {
    Event<ScreenInitPost> INIT_POST = new Event<>(ScreenInitPost.class);

    interface ScreenInitPost {
        void init(Screen screen, ScreenAccess access);
    }
}
