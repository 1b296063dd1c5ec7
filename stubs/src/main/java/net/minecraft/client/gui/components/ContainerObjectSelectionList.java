// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.ContainerObjectSelectionList.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/** A scrolling list of rows; only rows inside its rectangle are drawn and take clicks. */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    public final List<E> entries = new ArrayList<>();
    private final int itemHeight;
    private double scroll;
    private GuiEventListener focused;

    public ContainerObjectSelectionList(Minecraft mc, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract List<? extends GuiEventListener> children();
        public abstract List<? extends NarratableEntry> narratables();
        public abstract void render(GuiGraphics g, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovered, float delta);
    }

    protected int addEntry(E e) { entries.add(e); return entries.size() - 1; }
    public int getRowWidth() { return 220; }
    public void clampScrollAmount() { scroll = Math.max(0, Math.min(scroll, entries.size() * itemHeight + 4 - height)); }

    private int top(int i) { return y + 4 + i * itemHeight - (int) scroll; }
    /**
     * Only rows wholly inside count here; Minecraft also draws and clicks partly visible rows,
     * clipped to the list.
     */
    private boolean shown(int i) { return top(i) >= y && top(i) + itemHeight <= y + height; }

    @Override public void render(GuiGraphics g, int mx, int my, float delta) {
        int left = x + width / 2 - getRowWidth() / 2;
        for (int i = 0; i < entries.size(); i++)
            if (shown(i)) entries.get(i).render(g, i, top(i), left, getRowWidth(), itemHeight - 4, mx, my, false, delta);
    }

    @Override public boolean mouseClicked(double mx, double my, int button) {
        for (int i = 0; i < entries.size(); i++)
            if (shown(i)) for (GuiEventListener c : entries.get(i).children())
                if (c.mouseClicked(mx, my, button)) { focused = c; return true; }
        return false;
    }

    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        scroll -= sy * itemHeight / 2;
        clampScrollAmount();
        return true;
    }

    @Override public boolean keyPressed(int key, int scan, int mods) { return focused != null && focused.keyPressed(key, scan, mods); }
    @Override public boolean charTyped(char c, int mods) { return focused != null && focused.charTyped(c, mods); }
}
