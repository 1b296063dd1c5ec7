// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String v;

    private StringTag(String v) { this.v = v; }

    public static StringTag valueOf(String v) { return new StringTag(v); }
    public String getAsString() { return v; }
    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.v.equals(v); }
    @Override public int hashCode() { return v.hashCode(); }
    /**
     * Unlike the game, quotes and backslashes inside are not escaped.
     */
    @Override public String toString() { return '"' + v + '"'; }
}
