// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, NarratableEntry {
    public int x, y, width, height;
    public boolean active = true, visible = true;
    public Tooltip tooltip;
    private Component message;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        setRectangle(width, height, x, y);
        this.message = message;
    }

    public void setPosition(int x, int y) { this.x = x; this.y = y; }
    public void setRectangle(int width, int height, int x, int y) { this.width = width; this.height = height; setPosition(x, y); }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    /** Draws the widget as "[its text]" at its corner. */
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        if (visible) g.drawString(null, Component.literal("[" + text() + "]" + (active ? "" : " (disabled)")), x, y, 0xFFFFFF);
    }

    protected String text() { return message.getString(); }

    @Override public boolean isMouseOver(double mx, double my) {
        return active && visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /**
     * Any mouse button counts here; Minecraft accepts only its valid click button and plays a
     * click sound.
     */
    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (!isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public void onClick(double mx, double my) {}
}
