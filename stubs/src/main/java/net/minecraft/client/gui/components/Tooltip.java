// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.Tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
    public static Tooltip create(Component message) { return new Tooltip(message); }
}
