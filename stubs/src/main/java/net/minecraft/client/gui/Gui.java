// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.Gui.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    public Component title, subtitle;
    private final ChatComponent chat = new ChatComponent();

    /**
     * Does nothing here; Minecraft stores these as the title's fade and stay ticks.
     */
    public void setTimes(int fadeIn, int stay, int fadeOut) {}

    public void setTitle(Component c) {
        title = c;
        Minecraft.getInstance().out.accept("[title] " + c.getString());
    }

    public void setSubtitle(Component c) {
        subtitle = c;
        if (!c.getString().isEmpty()) Minecraft.getInstance().out.accept("[subtitle] " + c.getString());
    }

    public ChatComponent getChat() { return chat; }
}
