package com.talvozo.client;

import com.talvozo.network.SummaryScreenPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Read-only summary sent by the server ({@code /nuzlocke log}, {@code /nuzlocke soullock
 * summary}): the title, then each line in its colour, bold when flagged. The list scrolls
 * with the wheel when it is taller than the screen; Esc closes it.
 */
public class SummaryScreen extends Screen {

    /** Font height plus a little spacing. */
    private static final int LINE_HEIGHT = 11;
    /** Lines start below the title band. */
    private static final int TOP = 30;
    /** Lines stop this far above the bottom. */
    private static final int BOTTOM = 10;
    /** Left margin of the lines. */
    private static final int LEFT = 12;

    private final List<SummaryScreenPayload.Line> lines;
    private double scroll;

    public SummaryScreen(SummaryScreenPayload payload) {
        super(Component.literal(payload.title()));
        this.lines = payload.lines();
    }

    @Override
    protected void init() {
        // A resize can shrink the overflow, so the offset is clamped again.
        scroll = Math.min(scroll, maxScroll());
    }

    /** How far the lines can scroll: their height beyond the visible band, never negative. */
    private int maxScroll() {
        return Math.max(0, lines.size() * LINE_HEIGHT - (height - TOP - BOTTOM));
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        renderBackground(context, mouseX, mouseY, delta);
        super.render(context, mouseX, mouseY, delta);
        context.drawCenteredString(font, title, width / 2, 12, 0xFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            int y = TOP + i * LINE_HEIGHT - (int) scroll;
            // Only lines wholly inside the band are drawn, so nothing overlaps the title.
            if (y < TOP || y + LINE_HEIGHT > height - BOTTOM) continue;
            SummaryScreenPayload.Line line = lines.get(i);
            MutableComponent text = Component.literal(line.text());
            if (line.bold()) text = text.withStyle(ChatFormatting.BOLD);
            context.drawString(font, text, LEFT, y, line.color());
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Three lines per wheel notch; wheel up (positive) moves back toward the top.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - scrollY * LINE_HEIGHT * 3));
        return true;
    }
}
