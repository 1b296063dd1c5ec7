// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.nbt.Tag.
package net.minecraft.nbt;

/** A typed NBT value. */
public interface Tag {
    int TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_STRING = 8, TAG_LIST = 9,
            TAG_COMPOUND = 10, TAG_LONG_ARRAY = 12;

    byte getId();

    Tag copy();
}
