// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.events.GuiEventListener.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double x, double y, int button) { return false; }
    default boolean mouseScrolled(double x, double y, double scrollX, double scrollY) { return false; }
    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    default boolean charTyped(char c, int modifiers) { return false; }
    default boolean isMouseOver(double x, double y) { return false; }
}
