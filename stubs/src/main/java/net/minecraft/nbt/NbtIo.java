// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.nbt.NbtIo.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Plain binary form: a type byte, then the payload (lists tag each element). */
public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            write(tag, (DataOutput) out);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            return read((DataInput) in);
        }
    }

    /**
     * This is not the game's layout: the game writes a name for the root, ends compounds with an
     * end tag instead of leading with a count, and stores lists with one element type instead of
     * tagging each element. Files written here and the game's files therefore cannot be read by
     * each other.
     */
    public static void write(Tag t, DataOutput o) throws IOException {
        int id = t.getId();
        o.writeByte(id);
        if (t instanceof NumericTag n) {
            if (id == Tag.TAG_BYTE) o.writeByte(n.v.byteValue());
            else if (id == Tag.TAG_INT) o.writeInt(n.v.intValue());
            else if (id == Tag.TAG_LONG) o.writeLong(n.v.longValue());
            else o.writeFloat(n.v.floatValue());
        } else if (t instanceof StringTag s) {
            o.writeUTF(s.getAsString());
        } else if (t instanceof LongArrayTag a) {
            o.writeInt(a.v.length);
            for (long l : a.v) o.writeLong(l);
        } else if (t instanceof ListTag l) {
            o.writeInt(l.size());
            for (Tag e : l) write(e, o);
        } else {
            CompoundTag c = (CompoundTag) t;
            o.writeInt(c.getAllKeys().size());
            for (String k : c.getAllKeys()) {
                o.writeUTF(k);
                write(c.get(k), o);
            }
        }
    }

    /**
     * A root that is not a compound throws ClassCastException here, where the game throws
     * IOException.
     */
    public static CompoundTag read(DataInput i) throws IOException { return (CompoundTag) readTag(i); }

    private static Tag readTag(DataInput i) throws IOException {
        int id = i.readByte();
        switch (id) {
            case Tag.TAG_BYTE: return new NumericTag(id, i.readByte());
            case Tag.TAG_INT: return new NumericTag(id, i.readInt());
            case Tag.TAG_LONG: return new NumericTag(id, i.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(id, i.readFloat());
            case Tag.TAG_STRING: return StringTag.valueOf(i.readUTF());
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[i.readInt()];
                for (int k = 0; k < a.length; k++) a[k] = i.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                ListTag l = new ListTag();
                // No size limit is kept while reading, whereas the game's reader checks each read
                // against a quota.
                for (int n = i.readInt(); n > 0; n--) l.add(readTag(i));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (int n = i.readInt(); n > 0; n--) c.put(i.readUTF(), readTag(i));
                return c;
            }
            default: throw new IOException("unknown tag type " + id);
        }
    }
}
