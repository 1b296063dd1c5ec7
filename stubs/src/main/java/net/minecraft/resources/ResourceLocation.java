// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.resources.ResourceLocation.
package net.minecraft.resources;

public class ResourceLocation {
}
