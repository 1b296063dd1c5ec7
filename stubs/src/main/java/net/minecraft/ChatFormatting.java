// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.ChatFormatting.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, RED, GOLD, YELLOW, GREEN, AQUA, LIGHT_PURPLE, GRAY, BOLD
}
