// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.map.gui.GuiMap.
package xaero.map.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The world-map screen (plain: its widgets only). */
public class GuiMap extends Screen {
    public GuiMap() { super(Component.literal("World Map")); }
}
