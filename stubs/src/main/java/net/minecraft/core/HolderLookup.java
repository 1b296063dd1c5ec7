// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.HolderLookup.
package net.minecraft.core;

public interface HolderLookup {
    /** Registry lookups handed to saved data; the plain host has nothing to look up through it. */
    interface Provider {}
}
