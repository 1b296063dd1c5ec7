// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.commands.arguments.EntityAnchorArgument.
package net.minecraft.commands.arguments;

public final class EntityAnchorArgument {
    private EntityAnchorArgument() {}

    public enum Anchor { FEET, EYES }
}
