// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.AbstractSliderButton.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int w, int h, Component message, double value) {
        super(x, y, w, h, message);
        this.value = value;
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();

    /** Host: move the slider to {@code v} (0..1). */
    public void setValue(double v) {
        v = Math.max(0, Math.min(1, v));
        // An unchanged value skips updateMessage here; Minecraft still calls it and skips only
        // applyValue.
        if (v == value) return;
        value = v;
        applyValue();
        updateMessage();
    }

    @Override public void onClick(double mx, double my) { setValue((mx - (x + 4)) / (width - 8)); }
}
