package com.talvozo.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

/**
 * Base for the screen's section tabs: a single scrolling {@link OptionListWidget} filling the tab area, populated with the
 * config categories the subclass names. Built once when the tab is constructed; position and size follow the tab area on each
 * layout.
 */
public class OptionsTab implements Tab {
    private final Component title;
    private final OptionListWidget list;

    protected OptionsTab(Component title, String hintKey, List<String> categories) {
        this.title = title;
        // The list is created with no size. It only lays out properly once doLayout passes in the
        // tab rectangle.
        this.list = new OptionListWidget(Minecraft.getInstance(), hintKey, categories);
    }

    @Override
    public Component getTabTitle() {
        return title;
    }

    @Override
    public void visitChildren(Consumer<AbstractWidget> consumer) {
        // Only the list is exposed as a child, so the rows' widgets receive input through it.
        consumer.accept(list);
    }

    @Override
    public void doLayout(ScreenRectangle tabArea) {
        list.setRectangle(tabArea.width(), tabArea.height(), tabArea.left(), tabArea.top());
        list.clampScrollAmount(); // the tab area changes height on resize; keep the scroll offset inside the new content
    }
}
