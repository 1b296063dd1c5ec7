// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.toasts.ToastComponent.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastComponent {
    public final List<SystemToast> toasts = new ArrayList<>();
}
