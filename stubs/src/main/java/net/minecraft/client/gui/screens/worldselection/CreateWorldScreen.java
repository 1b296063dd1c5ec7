// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.screens.worldselection.CreateWorldScreen.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** init() builds the tab bar from the game's own tabs, as the game does; the bar takes clicks and draws first. */
public class CreateWorldScreen extends Screen {
    private static final int HEADER = 24;
    private final TabManager tabManager = new TabManager(this::addRenderableWidget, widgets::remove);
    private TabNavigationBar tabNavigationBar;

    private record GameTab(Component getTabTitle) implements Tab {
        /**
         * These tabs hold no widgets, unlike the game's tabs, so switching tabs adds or removes
         * nothing.
         */
        public void visitChildren(Consumer<AbstractWidget> consumer) {}
        public void doLayout(ScreenRectangle area) {}
    }

    /**
     * The game's constructor is private and takes the parent screen and world-creation data; this
     * stub has a public constructor with no arguments.
     */
    public CreateWorldScreen() { super(Component.literal("Create New World")); }

    @Override protected void init() {
        tabNavigationBar = TabNavigationBar.builder(tabManager, width)
                .addTabs(new GameTab(Component.literal("Game")), new GameTab(Component.literal("World")), new GameTab(Component.literal("More")))
                .build();
        tabManager.setTabArea(new ScreenRectangle(0, HEADER, width, height - HEADER - 36));
        tabNavigationBar.selectTab(0, false);
    }

    @Override public boolean mouseClicked(double x, double y, int button) {
        return tabNavigationBar.mouseClicked(x, y, button) || super.mouseClicked(x, y, button);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        tabNavigationBar.render(g, mouseX, mouseY, delta);
        super.render(g, mouseX, mouseY, delta);
    }
}
