package com.talvozo.client;

import com.talvozo.network.RouteToastPayload;
import com.talvozo.route.ZonePaint;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Client presentation of a {@link RouteToastPayload}: builds a styled title and body for the zone category and hands them to
 * {@link Notifications}.
 */
public final class RouteToastClient {
    private RouteToastClient() {}

    /** Displays the toast the server sent; an out-of-range category is treated as an area. */
    public static void show(Minecraft client, RouteToastPayload payload) {
        ZonePaint.Category[] categories = ZonePaint.Category.values();
        // The category index is treated as an ordinal of ZonePaint.Category, so reordering that
        // enum changes how incoming values map. A negative or too-large value falls back to AREA.
        ZonePaint.Category category = payload.category() >= 0 && payload.category() < categories.length
                ? categories[payload.category()] : ZonePaint.Category.AREA;

        Component title;
        Component body;
        switch (category) {
            case CITY -> {
                title = Component.literal(payload.title()).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD);
                body = Component.translatable("message.cobblemon_routes.zone_enter.city").withStyle(ChatFormatting.GRAY);
            }
            case ROUTE -> {
                title = Component.literal(payload.title()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
                // The route body is shown as the server sent it. The city body above ignores
                // payload.body().
                body = Component.literal(payload.body());
            }
            // Covers AREA, plus any category without its own case.
            default -> {
                // An empty area title shows the wilderness line instead.
                title = (payload.title().isEmpty()
                        ? Component.translatable("message.cobblemon_routes.zone.wilderness")
                        : Component.literal(payload.title())).withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD);
                // Area toasts have no body line.
                body = Component.empty();
            }
        }
        Notifications.show(client, title, body);
    }
}
