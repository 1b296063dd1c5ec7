/*
 * Builds the scrolling options list that edits nuzlocke rules on the client. The constructor walks
 * each category's options in order, buffering narrow controls two at a time and flushing the
 * buffer into a packed row whenever a wide control, a checklist or the category's end comes up.
 * Every control is seeded from PendingNuzlockeRules.currentRules() when it is built. Each change
 * goes through park, which reads the current rules again, applies one edit and stores a new
 * payload, so edits made in different widgets add up. Rows hold their widgets and place them on
 * every render call.
 */
package com.talvozo.client;

import com.talvozo.config.ConfigOptions;
import com.talvozo.network.SubmitNuzlockeSetupPayload;
import com.talvozo.nuzlocke.NuzlockeRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * Scrolling option list for the given config categories: a centered label heads each category, and each row packs up to two
 * narrow widgets side by side. Wide widgets (string/list/float fields and the road-material picker) sit alone in a labeled
 * row. A {@link Row} handles both the label and widget cases, so a label row never carries children; widget positions are set
 * each frame in {@link Row#render}.
 */
public final class OptionListWidget extends ContainerObjectSelectionList<OptionListWidget.Row> {
    /**
     * Controls are 20 px tall, so a 24 px row leaves a 4 px gap; labels are drawn at y + 6.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int CONTROL_WIDTH = 150;
    /**
     * Fits two controls and their gap: a packed row places slots 160 px apart (150 + 10), so the
     * second control spans x + 160 to x + 310.
     */
    private static final int ROW_WIDTH = 310;

    /** Label → block id pairs offered by the path_block_material picker. */
    private static final String[][] ROAD_MATERIALS = {
        {"Random (per route)", "random"},
        {"Dirt Path", "minecraft:dirt_path"},
        {"Cobblestone", "minecraft:cobblestone"},
        {"Mossy Cobblestone", "minecraft:mossy_cobblestone"},
        {"Gravel", "minecraft:gravel"},
        {"Stone Bricks", "minecraft:stone_bricks"},
        {"Polished Andesite", "minecraft:polished_andesite"},
        {"Packed Mud", "minecraft:packed_mud"},
        {"Coarse Dirt", "minecraft:coarse_dirt"},
    };

    /** Label → tag id → tooltip triples offered by the route_city_structure_tags checklist (two toggles per row). */
    private static final String[][] CITY_STRUCTURES = {
        {"Villages", "minecraft:village", "Vanilla Minecraft villages."},
        {"BCA Villages", "bca:villages", "Towns added by the Better Cobblemon Adventure (BCA) mod/datapack. Only appear if BCA is installed."},
        {"Gyms", "cobblemon_routes:gyms", "Gym structures placed by this mod."},
        {"Gimmi Towers", "cobblemon:gimmi_tower", "Gimmighoul Towers from Cobblemon."},
        {"Fossils", "cobblemon:fossil", "Cobblemon's prehistoric fossil sites (dens, pits, ponds, vents, fossil trees…)."},
        {"Cobblemon Ruins", "cobblemon:ruin", "Cobblemon's ruins: arches, henges, crypts, deserted towers and town centers."},
        {"Fishing Boats", "cobblemon:fishing_boat", "Cobblemon's fishing boats moored offshore."},
        {"Shipwreck Coves", "cobblemon:shipwreck_cove", "Cobblemon's shipwreck coves."},
        {"Pillager Outposts", "minecraft:pillager_outpost", "Vanilla pillager outpost towers."},
        {"Desert Pyramids", "minecraft:desert_pyramid", "Vanilla desert temples."},
        {"Jungle Pyramids", "minecraft:jungle_pyramid", "Vanilla jungle temples."},
        {"Swamp Huts", "minecraft:swamp_hut", "Vanilla witch huts."},
        {"Igloos", "minecraft:igloo", "Vanilla igloos."},
        {"Woodland Mansions", "minecraft:woodland_mansion", "Vanilla woodland mansions."},
        {"Trail Ruins", "minecraft:trail_ruins", "Vanilla buried trail ruins."},
        {"Ruined Portals", "minecraft:ruined_portal", "Vanilla overworld ruined portals."},
    };

    private static boolean isStructureChecklist(String field) {
        return field.equals("route_city_structure_tags");
    }

    /**
     * Height and top start at zero; the list gets its real area later through setRectangle.
     */
    public OptionListWidget(Minecraft client, String hintKey, List<String> categories) {
        super(client, ROW_WIDTH, 0, 0, ROW_HEIGHT);
        addEntry(Row.label(client.font, Component.translatable(hintKey).withStyle(ChatFormatting.GRAY)));
        for (String category : categories) {
            addEntry(Row.label(client.font, Component.translatable("screen.cobblemon_routes.category." + category)
                    .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)));
            // Holds narrow widgets waiting for a row; after each step it has fewer than two
            // entries.
            List<AbstractWidget> half = new ArrayList<>(2);
            for (ConfigOptions.Option o : ConfigOptions.byCategory(category)) {
                if (isStructureChecklist(o.name())) {
                    // Flushing before a wide entry keeps option order and stops a narrow widget
                    // sharing a row with it. For example, a BOOLEAN followed by a STRING gives a
                    // packed row with the boolean alone, then a labeled row.
                    flush(half);
                    addStructureChecklist(client, o);
                    continue;
                }
                if (o.name().equals("path_block_material")) {
                    flush(half);
                    addEntry(Row.labeled(client.font, Component.translatable("screen.cobblemon_routes.option." + o.name()),
                            materialSelector(o)));
                    continue;
                }
                boolean textual = o.kind() == ConfigOptions.Kind.STRING
                        || o.kind() == ConfigOptions.Kind.STRING_LIST
                        || o.kind() == ConfigOptions.Kind.FLOAT;
                if (textual) {
                    flush(half);
                    addEntry(Row.labeled(client.font, Component.translatable("screen.cobblemon_routes.option." + o.name()),
                            createWidget(client, o)));
                } else {
                    half.add(createWidget(client, o));
                    // Packs narrow controls in pairs: three booleans give one row of two and a
                    // leftover that the flush below emits.
                    if (half.size() == 2) flush(half);
                }
            }
            // Emits an odd leftover so the buffer never carries a widget into the next category.
            flush(half);
        }
    }

    /**
     * The buffer is copied before clearing because the same list is reused for the next row.
     */
    private void flush(List<AbstractWidget> half) {
        if (!half.isEmpty()) {
            addEntry(Row.widgets(List.copyOf(half)));
            half.clear();
        }
    }

    @Override
    public int getRowWidth() {
        return ROW_WIDTH;
    }

    /**
     * Builds the editor for one option, with its initial value read from the current rules (pending edit or config), and every
     * change parks a fresh snapshot via {@link PendingNuzlockeRules#set}.
     */
    private AbstractWidget createWidget(Minecraft client, ConfigOptions.Option o) {
        // Read once per widget and used only for the initial value; the callbacks get fresh rules
        // through park.
        NuzlockeRules current = PendingNuzlockeRules.currentRules();
        String labelKey = "screen.cobblemon_routes.option." + o.name();
        Component label = Component.translatable(labelKey);
        AbstractWidget widget = switch (o.kind()) {
            case BOOLEAN -> CycleButton.onOffBuilder(current.bool(o.name()))
                    .create(0, 0, CONTROL_WIDTH, 20, label,
                            (b, v) -> park(r -> r.with(o.name(), v)));
            case INT -> intSlider(o, labelKey, current);
            case ENUM -> enumButton(o, labelKey, label, current);
            case STRING -> textField(client, current.str(o.name()), s -> park(r -> r.with(o.name(), s)));
            // Shown joined with ", " and read back with splitList, so "a, b" is stored as ["a",
            // "b"].
            case STRING_LIST -> textField(client, String.join(", ", current.strList(o.name())),
                    s -> park(r -> r.withStrings(o.name(), splitList(s))));
            // Float fields commit on each keystroke like the other text fields; unparseable input is ignored.
            case FLOAT -> textField(client, String.valueOf(current.floatVal(o.name())), s -> {
                // Input is trimmed before parsing, so " 1.5" stores 1.5; "abc" throws and nothing
                // is parked. The final local lets the lambda capture the parsed value.
                try { final float v = Float.parseFloat(s.trim()); park(r -> r.with(o.name(), v)); }
                catch (NumberFormatException ignored) { /* keep the last good value */ }
            });
        };
        // Every kind gets its tooltip from the label key plus ".tooltip".
        widget.setTooltip(Tooltip.create(Component.translatable(labelKey + ".tooltip")));
        return widget;
    }

    private IntSlider intSlider(ConfigOptions.Option o, String labelKey, NuzlockeRules current) {
        // Bounds are truncated to int, and the stored value is clamped into them: with min 0 and
        // max 10, a stored 15 starts the slider at 10.
        int min = (int) o.min(), max = (int) o.max();
        int initial = Math.max(min, Math.min(max, current.intVal(o.name())));
        // The one-element array lets the change callback refer to the slider built in the same
        // statement, reading its value when the change happens.
        IntSlider[] ref = new IntSlider[1];
        ref[0] = new IntSlider(0, 0, CONTROL_WIDTH, 20, labelKey, min, max, initial,
                () -> park(r -> r.with(o.name(), ref[0].getIntValue())));
        return ref[0];
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private AbstractWidget enumButton(ConfigOptions.Option o, String labelKey, Component label, NuzlockeRules current) {
        // Raw Enum is used because the constant type is known only from the option's field at
        // runtime; a constant FOO is labeled with labelKey + ".foo".
        CycleButton.Builder<Enum> builder = CycleButton.<Enum>builder(
                v -> Component.translatable(labelKey + "." + v.name().toLowerCase(Locale.ROOT)));
        // Choices come from the field type's enum constants, the initial choice is parsed from the
        // stored string, and a change stores the constant's name as a string.
        return builder.withValues((Enum[]) o.field().getType().getEnumConstants())
                .withInitialValue(o.parseEnum(current.str(o.name())))
                .create(0, 0, CONTROL_WIDTH, 20, label, (b, v) -> park(r -> r.with(o.name(), v.name())));
    }

    /** Road-material cycle button; a current id outside the list is kept as an extra first choice. */
    private AbstractWidget materialSelector(ConfigOptions.Option o) {
        String current = PendingNuzlockeRules.currentRules().str(o.name());
        List<String> ids = new ArrayList<>();
        Map<String, String> labelById = new HashMap<>();
        for (String[] pair : ROAD_MATERIALS) {
            ids.add(pair[1]);
            labelById.put(pair[1], pair[0]);
        }
        // An id not in the table is put first and labeled with the id itself, so cycling away from
        // it can come back to it.
        if (current != null && !current.isBlank() && !ids.contains(current)) {
            ids.add(0, current);
            labelById.put(current, current);
        }
        // A null or blank value starts on the first entry, the random choice; a custom id starts
        // on itself.
        String initial = (current != null && ids.contains(current)) ? current : ids.get(0);
        CycleButton<String> btn = CycleButton.<String>builder(
                        id -> Component.literal(labelById.getOrDefault(id, id)))
                .withValues(ids)
                .withInitialValue(initial)
                .create(0, 0, CONTROL_WIDTH, 20, Component.empty(), (b, v) -> park(r -> r.with(o.name(), v)));
        btn.setTooltip(Tooltip.create(Component.translatable("screen.cobblemon_routes.option." + o.name() + ".tooltip")));
        return btn;
    }

    /**
     * Shows the structure-tag list option as a grid of per-structure toggle buttons (two per row) rather than a comma-separated
     * text box. Each toggle adds or removes its tag id in the current rules and parks the result.
     */
    private void addStructureChecklist(Minecraft client, ConfigOptions.Option o) {
        addEntry(Row.label(client.font, Component.translatable("screen.cobblemon_routes.option." + o.name())
                .withStyle(ChatFormatting.GRAY)));
        List<AbstractWidget> half = new ArrayList<>(2);
        for (String[] choice : CITY_STRUCTURES) {
            // Each table entry has three fields, so every toggle gets a tooltip; the length check
            // lets an entry without one work too.
            half.add(structureToggle(o.name(), choice[0], choice[1], choice.length > 2 ? choice[2] : null));
            if (half.size() == 2) flush(half);
        }
        flush(half);
    }

    private AbstractWidget structureToggle(String field, String label, String tagId, String tooltip) {
        // A toggle starts on only when its tag id is already in the stored list.
        boolean on = PendingNuzlockeRules.currentRules().strList(field).contains(tagId);
        CycleButton<Boolean> w = CycleButton.onOffBuilder(on).create(0, 0, CONTROL_WIDTH, 20, Component.literal(label),
                (b, v) -> {
                    // The list is read again when clicked, not at build time, so toggling one
                    // structure keeps the others' changes. The contains check avoids duplicates,
                    // and remove takes the String as an object, so it removes the value, not an
                    // index.
                    List<String> list = new ArrayList<>(PendingNuzlockeRules.currentRules().strList(field));
                    if (v) { if (!list.contains(tagId)) list.add(tagId); } else list.remove(tagId);
                    park(r -> r.withStrings(field, list));
                });
        if (tooltip != null) w.setTooltip(Tooltip.create(Component.literal(tooltip)));
        return w;
    }

    private static EditBox textField(Minecraft client, String initial, Consumer<String> onChange) {
        EditBox f = new EditBox(client.font, 0, 0, CONTROL_WIDTH, 20, Component.empty());
        // The limit is set before the initial text.
        f.setMaxLength(512);
        f.setValue(initial);
        // The responder is attached after setValue, so filling in the initial text does not park
        // an edit.
        f.setResponder(onChange);
        return f;
    }

    /**
     * Splits on commas, trims, and drops empty parts: "a,, b ," gives ["a", "b"], and an empty
     * string gives an empty list.
     */
    private static List<String> splitList(String raw) {
        List<String> out = new ArrayList<>();
        for (String part : raw.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) out.add(trimmed);
        }
        return out;
    }

    /** Applies {@code change} to the current rules and parks the fresh snapshot as the pending edit. */
    private static void park(UnaryOperator<NuzlockeRules> change) {
        // Works from the current rules each time, so edits build on the last parked payload
        // instead of on the config.
        PendingNuzlockeRules.set(SubmitNuzlockeSetupPayload.of(change.apply(PendingNuzlockeRules.currentRules()), true));
    }

    /**
     * One row: a centered label (label-only), a label + one right-aligned widget (wide control), or 1–2 packed widgets. Carries
     * its own children so a label-only row has none.
     */
    public static final class Row extends ContainerObjectSelectionList.Entry<Row> {
        /**
         * Null for packed widget rows, which draw no text.
         */
        private final Font textRenderer;
        private final Component label;
        private final List<AbstractWidget> widgets;

        private Row(Font textRenderer, Component label, List<AbstractWidget> widgets) {
            this.textRenderer = textRenderer;
            this.label = label;
            this.widgets = widgets;
        }

        static Row label(Font textRenderer, Component label) {
            return new Row(textRenderer, label, List.of());
        }

        static Row labeled(Font textRenderer, Component label, AbstractWidget widget) {
            return new Row(textRenderer, label, List.of(widget));
        }

        /**
         * A null label marks a packed row; render uses that to choose the layout.
         */
        static Row widgets(List<AbstractWidget> widgets) {
            return new Row(null, null, widgets);
        }

        /**
         * Returning the widgets lets input and focus reach them; a label row gives an empty list,
         * so it takes no input.
         */
        @Override public List<? extends GuiEventListener> children() { return widgets; }
        @Override public List<? extends NarratableEntry> narratables() { return widgets; }

        @Override
        public void render(GuiGraphics ctx, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // No widgets means a header row: the label is centered across the entry.
            if (widgets.isEmpty()) {
                ctx.drawCenteredString(textRenderer, label, x + entryWidth / 2, y + 6, 0xFFFFFF);
                return;
            }
            if (label != null) {
                ctx.drawString(textRenderer, label, x, y + 6, 0xFFFFFF);
                AbstractWidget w = widgets.get(0);
                // Right-aligns the control: with entryWidth 310 it starts at x + 160, leaving the
                // label 160 px.
                w.setPosition(x + entryWidth - CONTROL_WIDTH, y);
                w.render(ctx, mouseX, mouseY, tickDelta);
                return;
            }
            // Each control gets its width plus a 10 px gap, so a pair fills the 310 px row.
            int slotWidth = CONTROL_WIDTH + 10;
            for (int i = 0; i < widgets.size(); i++) {
                AbstractWidget w = widgets.get(i);
                w.setPosition(x + i * slotWidth, y);
                w.render(ctx, mouseX, mouseY, tickDelta);
            }
        }
    }
}
