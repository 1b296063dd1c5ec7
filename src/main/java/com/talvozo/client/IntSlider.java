/*
 * Integer slider: the base widget's 0–1 fraction is mapped onto min..max, and the rounded integer
 * is kept for the label and getIntValue.
 */
package com.talvozo.client;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/** An integer slider widget. */
public final class IntSlider extends AbstractSliderButton {
    private final int min, max;
    private final String labelKey;
    private final Runnable onChange;
    private int current;

    public IntSlider(int x, int y, int w, int h, String labelKey, int min, int max, int initial, Runnable onChange) {
        // Starting fraction; for example, min 0, max 10 and initial 5 give 0.5.
        super(x, y, w, h, Component.empty(), (double) (initial - min) / (max - min));
        this.min = min; this.max = max; this.labelKey = labelKey; this.onChange = onChange;
        this.current = initial;
        updateMessage();
    }

    public int getIntValue() { return current; }

    @Override protected void updateMessage() {
        setMessage(Component.translatable(labelKey).append(Component.literal(": " + current)));
    }

    @Override protected void applyValue() {
        // Rounds to the nearest integer; for example, fraction 0.46 over 0..10 gives 4.6, which is
        // stored as 5.
        current = min + (int) Math.round(this.value * (max - min));
        if (onChange != null) onChange.run();
    }
}
