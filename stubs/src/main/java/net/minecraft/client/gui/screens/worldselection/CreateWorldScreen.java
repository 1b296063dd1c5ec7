// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.screens.worldselection.CreateWorldScreen.
package net.minecraft.client.gui.screens.worldselection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The tab bar is {@link #tabs}: the game's own tabs, built in init(); mods add theirs at the end of init.
 * Tab headers sit in a row at the top, TAB_W wide each; a click there selects a tab and shows its widgets.
 */
public class CreateWorldScreen extends Screen {
    private static final int TAB_W = 100, HEADER = 24;
    public final List<Tab> tabs = new ArrayList<>();
    public Tab selected;
    private final List<AbstractWidget> tabWidgets = new ArrayList<>();

    private record GameTab(Component getTabTitle) implements Tab {
        public void visitChildren(Consumer<AbstractWidget> consumer) {}
        public void doLayout(ScreenRectangle area) {}
    }

    public CreateWorldScreen() { super(Component.literal("Create New World")); }

    @Override protected void init() {
        tabs.clear();
        for (String t : new String[] {"Game", "World", "More"}) tabs.add(new GameTab(Component.literal(t)));
        selectTab(0);
    }

    public void selectTab(int i) {
        widgets.removeAll(tabWidgets);
        tabWidgets.clear();
        selected = tabs.get(i);
        selected.doLayout(new ScreenRectangle(0, HEADER, width, height - HEADER - 36));
        selected.visitChildren(w -> tabWidgets.add(addRenderableWidget(w)));
    }

    @Override public boolean mouseClicked(double x, double y, int button) {
        if (y >= HEADER || x < 0 || x >= tabs.size() * TAB_W) return super.mouseClicked(x, y, button);
        selectTab((int) x / TAB_W);
        return true;
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        for (int i = 0; i < tabs.size(); i++) {
            String t = tabs.get(i).getTabTitle().getString();
            g.drawString(font, Component.literal(tabs.get(i) == selected ? "<" + t + ">" : t), i * TAB_W, 8, 0xFFFFFF);
        }
        super.render(g, mouseX, mouseY, delta);
    }
}
