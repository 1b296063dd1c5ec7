// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;

public class SoundEvents {
}
