// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.util.datafix.DataFixTypes.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
