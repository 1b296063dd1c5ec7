// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.KeyMapping.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    public static final List<KeyMapping> ALL = new ArrayList<>();
    public final String name, category;
    public final int key;
    public int clicks;

    /**
     * The type argument is ignored here; Minecraft turns type and code into an InputConstants.Key.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name; this.key = key; this.category = category;
        ALL.add(this);
    }

    /** Host: a press of {@code key} outside screens. */
    public static void click(int key) { for (KeyMapping k : ALL) if (k.key == key) k.clicks++; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
}
