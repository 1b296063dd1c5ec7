// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.UUIDUtil.
package net.minecraft.core;

public class UUIDUtil {
}
