// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

/** Chat text: literal or translatable, plus appended siblings. */
public interface Component {
    /** The plain text; translatable parts resolve through assets/&lt;namespace&gt;/lang/en_us.json. */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, args); }

    static MutableComponent empty() { return literal(""); }
}
