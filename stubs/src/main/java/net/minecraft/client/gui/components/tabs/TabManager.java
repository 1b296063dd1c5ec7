// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.tabs.TabManager.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;

/** Holds the current tab; switching swaps its widgets in and out through the screen's add/remove. */
public class TabManager {
    private final Consumer<AbstractWidget> addWidget, removeWidget;
    private Tab currentTab;
    private ScreenRectangle tabArea;

    public TabManager(Consumer<AbstractWidget> addWidget, Consumer<AbstractWidget> removeWidget) {
        this.addWidget = addWidget;
        this.removeWidget = removeWidget;
    }

    public void setTabArea(ScreenRectangle area) { tabArea = area; }

    public Tab getCurrentTab() { return currentTab; }

    public void setCurrentTab(Tab tab, boolean playClickSound) {
        if (tab == currentTab) return;
        if (currentTab != null) currentTab.visitChildren(removeWidget);
        currentTab = tab;
        tab.visitChildren(addWidget);
        if (tabArea != null) tab.doLayout(tabArea);
    }
}
