// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }
    public Tag put(String k, Tag v) { return tags.put(k, v); }
    public Tag get(String k) { return tags.get(k); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean contains(String k) { return tags.containsKey(k); }
    /** Type 99 matches any number, as in the game. */
    public boolean contains(String k, int type) {
        Tag t = tags.get(k);
        return t != null && (t.getId() == type || type == 99 && t instanceof NumericTag);
    }
    public void remove(String k) { tags.remove(k); }
    /**
     * Every number is one NumericTag keyed by its type id, where the game has one class for each
     * number type.
     */
    public void putBoolean(String k, boolean v) { put(k, new NumericTag(TAG_BYTE, (byte) (v ? 1 : 0))); }
    public void putInt(String k, int v) { put(k, new NumericTag(TAG_INT, v)); }
    public void putLong(String k, long v) { put(k, new NumericTag(TAG_LONG, v)); }
    public void putFloat(String k, float v) { put(k, new NumericTag(TAG_FLOAT, v)); }
    public void putString(String k, String v) { put(k, StringTag.valueOf(v)); }
    public void putLongArray(String k, long[] v) { put(k, new LongArrayTag(v)); }
    /** Kept as a two-long array (most, least significant bits). */
    public void putUUID(String k, UUID u) { putLongArray(k, new long[]{u.getMostSignificantBits(), u.getLeastSignificantBits()}); }
    public boolean hasUUID(String k) { return tags.get(k) instanceof LongArrayTag a && a.v.length == 2; }
    public UUID getUUID(String k) { long[] a = getLongArray(k); return new UUID(a[0], a[1]); }
    // Missing or mistyped keys read as 0 / "" / empty, as in the game.
    private Number num(String k) { return tags.get(k) instanceof NumericTag n ? n.v : 0; }
    public boolean getBoolean(String k) { return num(k).byteValue() != 0; }
    public int getInt(String k) { return num(k).intValue(); }
    public long getLong(String k) { return num(k).longValue(); }
    public float getFloat(String k) { return num(k).floatValue(); }
    public String getString(String k) { return tags.get(k) instanceof StringTag s ? s.getAsString() : ""; }
    public long[] getLongArray(String k) { return tags.get(k) instanceof LongArrayTag a ? a.v : new long[0]; }
    public CompoundTag getCompound(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** The stored list when it holds {@code type} (or is empty), else a new empty list. */
    public ListTag getList(String k, int type) {
        return tags.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Gives map-style text here, not the game's SNBT form.
     */
    @Override public String toString() { return tags.toString(); }
}
