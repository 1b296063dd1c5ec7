package com.talvozo.client;

import com.talvozo.TalvoZo;
import com.talvozo.config.TalvoZoConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/** Shared presenter for the configurable {@link TalvoZoConfig.ZoneNotification} style. */
public final class Notifications {
    private Notifications() {}

    /**
     * Show a zone notification in the configured style (toast when unset). {@code body} is
     * the optional detail line and may be empty.
     */
    public static void show(Minecraft client, Component title, Component body) {
        TalvoZoConfig.ZoneNotification style = TalvoZo.cfg().zone_notification;
        // The body counts as absent when it renders to an empty string.
        boolean hasBody = !body.getString().isEmpty();

        switch (style == null ? TalvoZoConfig.ZoneNotification.TOAST : style) {
            case TOAST -> SystemToast.addOrUpdate(client.getToasts(),
                    SystemToast.SystemToastId.NARRATOR_TOGGLE, title, hasBody ? body : null);

            case ANNOUNCEMENT -> {
                // Fade-in 5, stay 40 and fade-out 10 ticks make 55 ticks, about 2.75 seconds at 20
                // ticks per second.
                client.gui.setTimes(5, 40, 10);
                client.gui.setTitle(title);
                // The subtitle is set even without a body so a previous subtitle is cleared.
                client.gui.setSubtitle(hasBody ? body : Component.empty());
            }

            case CHAT -> {
                Component line = hasBody
                        ? Component.empty().append(title).append(Component.literal(" — ").withStyle(ChatFormatting.GRAY)).append(body)
                        : title;
                client.gui.getChat().addMessage(line);
            }
        }
    }
}
