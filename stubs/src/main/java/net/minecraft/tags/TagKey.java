// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.tags.TagKey.
package net.minecraft.tags;

public class TagKey {
}
