// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.levelgen.structure.Structure.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
