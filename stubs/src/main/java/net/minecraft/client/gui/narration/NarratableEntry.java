// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.narration.NarratableEntry.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
