// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.sounds.SoundSource.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, NEUTRAL, PLAYERS
}
