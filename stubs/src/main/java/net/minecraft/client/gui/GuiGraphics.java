// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.GuiGraphics.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** Draws nothing; records each drawn string and where it was drawn, so a screen's text can be printed. */
public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();
    public final List<int[]> pos = new ArrayList<>();

    public int drawString(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
        pos.add(new int[] {x, y});
        return x + text.getString().length() * 6;
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawString(font, text, x, y, color); }
}
