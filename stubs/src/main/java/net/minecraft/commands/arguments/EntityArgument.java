// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.commands.arguments.EntityArgument.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
