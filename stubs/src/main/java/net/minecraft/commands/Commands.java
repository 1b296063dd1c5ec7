// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.commands.Commands.
package net.minecraft.commands;

public class Commands {
}
