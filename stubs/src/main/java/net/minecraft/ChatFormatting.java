// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.ChatFormatting.
package net.minecraft;

public class ChatFormatting {
}
