// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.nbt.LongArrayTag.
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
    final long[] v;

    LongArrayTag(long[] v) { this.v = v; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(v.clone()); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag a && Arrays.equals(a.v, v); }
    @Override public int hashCode() { return Arrays.hashCode(v); }
    /**
     * Gives [L;1, 2] here, while the game writes [L;1L,2L].
     */
    @Override public String toString() { return "[L;" + Arrays.toString(v).replaceAll("[\\[\\]]", "") + "]"; }
}
