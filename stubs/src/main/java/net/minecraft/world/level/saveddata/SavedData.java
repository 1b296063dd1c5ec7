// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.saveddata.SavedData.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
