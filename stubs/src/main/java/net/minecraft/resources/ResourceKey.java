// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.resources.ResourceKey.
package net.minecraft.resources;

public class ResourceKey {
}
