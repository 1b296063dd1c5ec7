// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.ChatComponent.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    public final List<Component> messages = new ArrayList<>();

    public void addMessage(Component c) {
        // Keeps every message; Minecraft drops all but the newest 100.
        messages.add(c);
        Minecraft.getInstance().out.accept("[chat] " + c.getString());
    }
}
