// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.nbt.NumericTag.
package net.minecraft.nbt;

import java.util.Objects;

/** Byte (booleans), int, long and float tags in one plain class. */
public final class NumericTag implements Tag {
    final byte id;
    final Number v;

    NumericTag(int id, Number v) { this.id = (byte) id; this.v = v; }

    @Override public byte getId() { return id; }
    @Override public Tag copy() { return this; }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.v.equals(v); }
    @Override public int hashCode() { return Objects.hash(id, v); }
    @Override public String toString() { return v + (id == TAG_BYTE ? "b" : id == TAG_LONG ? "L" : id == TAG_FLOAT ? "f" : ""); }
}
