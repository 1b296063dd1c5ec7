// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.gui.components.CycleButton.
package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.Component;

/** Each click moves to the next value and reports it. Shows "name: value" (just the value for an empty name). */
public class CycleButton<T> extends AbstractWidget {
    public interface OnValueChange<T> { void onValueChange(CycleButton<T> button, T value); }

    private final Component name;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> onChange;
    private int index;

    private CycleButton(int x, int y, int w, int h, Component name, Builder<T> b, OnValueChange<T> onChange) {
        super(x, y, w, h, name);
        this.name = name; this.values = b.values; this.toText = b.toText; this.onChange = onChange;
        index = Math.max(0, values.indexOf(b.initial));
    }

    public T getValue() { return values.get(index); }

    @Override protected String text() {
        String v = toText.apply(getValue()).getString();
        // An empty name shows only the value here; Minecraft shows "name: value" unless built with
        // displayOnlyValue.
        return name.getString().isEmpty() ? v : name.getString() + ": " + v;
    }

    /**
     * Always steps forward here; Minecraft steps back when Shift is held.
     */
    @Override public void onClick(double mx, double my) {
        index = (index + 1) % values.size();
        onChange.onValueChange(this, getValue());
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<Boolean>(b -> Component.literal(b ? "ON" : "OFF")).withValues(true, false).withInitialValue(initial);
    }

    public static <T> Builder<T> builder(Function<T, Component> toText) { return new Builder<>(toText); }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private List<T> values = List.of();
        private T initial;

        Builder(Function<T, Component> toText) { this.toText = toText; }

        @SafeVarargs public final Builder<T> withValues(T... values) { return withValues(Arrays.asList(values)); }
        public Builder<T> withValues(Collection<T> values) { this.values = List.copyOf(values); return this; }
        public Builder<T> withInitialValue(T value) { initial = value; return this; }

        public CycleButton<T> create(int x, int y, int w, int h, Component name, OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, w, h, name, this, onChange);
        }
    }
}
