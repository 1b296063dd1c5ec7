// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.EditBox.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** A text field with the cursor always at the end: typing appends, Backspace deletes; every change reaches the responder. */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int w, int h, Component message) { super(x, y, w, h, message); }

    public void setMaxLength(int max) { maxLength = max; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }

    public void setValue(String v) {
        value = v.length() > maxLength ? v.substring(0, maxLength) : v;
        if (responder != null) responder.accept(value);
    }

    @Override protected String text() { return value; }

    /**
     * Takes any character and always returns true here; Minecraft needs focus and an allowed chat
     * character, else returns false.
     */
    @Override public boolean charTyped(char c, int modifiers) {
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }

    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        if (key != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }
}
