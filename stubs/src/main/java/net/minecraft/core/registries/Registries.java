// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.registries.Registries.
package net.minecraft.core.registries;

public class Registries {
}
