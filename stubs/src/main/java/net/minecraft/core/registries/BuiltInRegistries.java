// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.registries.BuiltInRegistries.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
