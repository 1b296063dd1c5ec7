// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.tabs.TabNavigationBar.
package net.minecraft.client.gui.components.tabs;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** Tab headers in a row at the top, TAB_W wide each; a click on one selects its tab. The current one shows as "<title>". */
public class TabNavigationBar implements GuiEventListener {
    private static final int TAB_W = 100, HEADER = 24;
    private final TabManager tabManager;
    private final List<Tab> tabs;

    private TabNavigationBar(TabManager tabManager, List<Tab> tabs) {
        this.tabManager = tabManager;
        this.tabs = tabs;
    }

    /**
     * The width argument is ignored in this stub; the game lays its tab buttons out across that
     * width, while here each header is a fixed 100 pixels wide.
     */
    public static Builder builder(TabManager tabManager, int width) { return new Builder(tabManager); }

    public void selectTab(int index, boolean playClickSound) { tabManager.setCurrentTab(tabs.get(index), playClickSound); }

    @Override public boolean mouseClicked(double x, double y, int button) {
        if (y < 0 || y >= HEADER || x < 0 || x >= tabs.size() * TAB_W) return false;
        selectTab((int) x / TAB_W, true);
        return true;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        for (int i = 0; i < tabs.size(); i++) {
            String t = tabs.get(i).getTabTitle().getString();
            g.drawString(null, Component.literal(tabs.get(i) == tabManager.getCurrentTab() ? "<" + t + ">" : t), i * TAB_W, 8, 0xFFFFFF);
        }
    }

    public static class Builder {
        private final TabManager tabManager;
        private final List<Tab> tabs = new ArrayList<>();

        private Builder(TabManager tabManager) { this.tabManager = tabManager; }

        public Builder addTabs(Tab... tabs) {
            this.tabs.addAll(List.of(tabs));
            return this;
        }

        public TabNavigationBar build() { return new TabNavigationBar(tabManager, tabs); }
    }
}
