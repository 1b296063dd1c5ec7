// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.screens.Screen.
package net.minecraft.client.gui.screens;

import dev.architectury.event.events.client.ClientGuiEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Widgets in order; a click focuses the widget it lands on, keys and typing go to the focused one. */
public class Screen implements GuiEventListener {
    protected final Component title;
    public int width, height;
    protected Font font;
    protected Minecraft minecraft;
    public final List<AbstractWidget> widgets = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public final void init(Minecraft mc, int width, int height) {
        minecraft = mc; font = mc.font; this.width = width; this.height = height;
        widgets.clear();
        focused = null;
        init();
        ClientGuiEvent.INIT_POST.invoker().init(this, this::addRenderableWidget);
    }

    protected void init() {}

    // Public so the INIT_POST listeners' ScreenAccess can add widgets too.
    public <T extends AbstractWidget> T addRenderableWidget(T w) { widgets.add(w); return w; }
    protected void setInitialFocus(GuiEventListener l) { focused = l; }

    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        for (AbstractWidget w : widgets) w.render(g, mouseX, mouseY, delta);
    }

    /**
     * Draws nothing in this stub, whereas the game's Screen paints a background here.
     */
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float delta) {}

    @Override public boolean mouseClicked(double x, double y, int button) {
        for (AbstractWidget w : List.copyOf(widgets)) if (w.mouseClicked(x, y, button)) { focused = w; return true; }
        return false;
    }

    @Override public boolean mouseScrolled(double x, double y, double sx, double sy) {
        for (AbstractWidget w : widgets) if (w.isMouseOver(x, y) && w.mouseScrolled(x, y, sx, sy)) return true;
        return false;
    }

    /**
     * Unlike the game's Screen, Tab and the arrow keys do not move focus here; only Escape is
     * handled before the focused widget gets the key.
     */
    @Override public boolean keyPressed(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) { onClose(); return true; }
        return focused != null && focused.keyPressed(key, scan, mods);
    }

    @Override public boolean charTyped(char c, int mods) { return focused != null && focused.charTyped(c, mods); }

    public boolean shouldCloseOnEsc() { return true; }
    public boolean isPauseScreen() { return true; }
    public void onClose() { minecraft.setScreen(null); }
}
