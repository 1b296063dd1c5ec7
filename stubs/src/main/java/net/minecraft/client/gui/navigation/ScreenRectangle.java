// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.navigation.ScreenRectangle.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
}
