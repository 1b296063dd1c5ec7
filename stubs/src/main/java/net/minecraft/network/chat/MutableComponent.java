// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

public class MutableComponent {
}
