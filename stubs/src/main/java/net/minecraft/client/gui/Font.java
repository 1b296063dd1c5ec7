// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.Font.
package net.minecraft.client.gui;

public class Font {
}
