// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.toasts.SystemToast.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class SystemToast {
    public enum SystemToastId { NARRATOR_TOGGLE }

    public final SystemToastId id;
    public Component title, body;

    private SystemToast(SystemToastId id) { this.id = id; }

    /** A toast with the same id is updated in place, as the game does; body may be null. */
    public static void addOrUpdate(ToastComponent toasts, SystemToastId id, Component title, Component body) {
        SystemToast t = toasts.toasts.stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (t == null) toasts.toasts.add(t = new SystemToast(id));
        t.title = title;
        t.body = body;
        Minecraft.getInstance().out.accept("[toast] " + title.getString() + (body == null ? "" : " — " + body.getString()));
    }
}
