// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.commands.CommandSourceStack.
package net.minecraft.commands;

public class CommandSourceStack {
}
