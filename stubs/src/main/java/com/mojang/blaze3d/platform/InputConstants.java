// Stand-in for Minecraft 1.21.1 (plain host stand-in): com.mojang.blaze3d.platform.InputConstants.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM }
}
