// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

public class Component {
}
