/*
 * Builds a cached list of options once, by reflecting over the public instance fields of
 * TalvoZoConfig. Each option is classified by its Java type, and its category and integer bounds
 * come from annotations. byCategory and categoriesExcept filter that list for tabbed display,
 * while snapshot and apply walk all of it to copy each option into an NBT compound keyed by field
 * name and back. All paths share the one cached list, so an option hidden from tabs still goes
 * through snapshot and apply.
 */
package com.talvozo.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.shedaniel.autoconfig.annotation.ConfigEntry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Reflection index over {@link TalvoZoConfig}, with NBT snapshot and
 * apply helpers.
 */
public final class ConfigOptions {

    /**
     * One value per supported field type; a field of any other type gets no Option and is
     * invisible to every helper here.
     */
    public enum Kind { BOOLEAN, INT, FLOAT, STRING, ENUM, STRING_LIST }

    /**
     * min and max are only read for INT; other kinds keep the full int range set in all().
     */
    public record Option(String name, String category, Kind kind, long min, long max, Field field) {
        public Enum<?> parseEnum(String name) {
            // The raw cast lets Enum.valueOf run on the field's runtime enum type; an unknown name
            // such as "FOO" for healing_mode falls back to the first constant, ALL.
            try { return Enum.valueOf((Class<Enum>) field.getType(), name); }
            catch (IllegalArgumentException e) {
                return ((Class<Enum<?>>) field.getType()).getEnumConstants()[0];
            }
        }
    }

    private static List<Option> all;

    private ConfigOptions() {}

    /**
     * Synchronized so concurrent first calls build the list only once; later calls return the same
     * cached list.
     */
    public static synchronized List<Option> all() {
        if (all != null) return all;
        List<Option> list = new ArrayList<>();
        // getFields yields only public fields, in an order the platform does not promise, and that
        // order carries into every list built here.
        for (Field f : TalvoZoConfig.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            ConfigEntry.Category cat = f.getAnnotation(ConfigEntry.Category.class);
            Class<?> t = f.getType();
            Kind kind;
            // Defaulting to the full int range makes the clamp in apply a no-op for ints without
            // BoundedDiscrete.
            long min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;
            if (t == boolean.class) kind = Kind.BOOLEAN;
            else if (t == int.class) {
                kind = Kind.INT;
                ConfigEntry.BoundedDiscrete b = f.getAnnotation(ConfigEntry.BoundedDiscrete.class);
                // Bounds are read only for int fields; a BoundedDiscrete on any other type is
                // ignored.
                if (b != null) { min = b.min(); max = b.max(); }
            }
            else if (t == float.class) kind = Kind.FLOAT;
            else if (t.isEnum()) kind = Kind.ENUM;
            else if (t == String.class) kind = Kind.STRING;
            else if (List.class.isAssignableFrom(t)) kind = Kind.STRING_LIST;
            else continue;
            list.add(new Option(f.getName(), cat != null ? cat.value() : "general", kind, min, max, f));
        }
        // Cached as an unmodifiable copy, so callers cannot alter the shared list.
        all = List.copyOf(list);
        return all;
    }

    /** Entries left out of the per-category tabs. */
    private static final Set<String> HIDDEN_FROM_TABS = Set.of(
            "route_trainer_entity",
            "chunk_paint_city_opacity",
            "chunk_paint_route_opacity",
            "chunk_paint_area_opacity"
    );

    /**
     * Keeps the order of all(); the hidden names are left out only here.
     */
    public static List<Option> byCategory(String category) {
        return all().stream()
                .filter(o -> o.category().equals(category))
                .filter(o -> !HIDDEN_FROM_TABS.contains(o.name()))
                .toList();
    }

    /** Distinct categories present in {@link #all}, skipping the excluded ones. */
    public static List<String> categoriesExcept(Set<String> exclude) {
        // Categories keep first-seen order, and duplicates are dropped by a linear contains check.
        List<String> out = new ArrayList<>();
        for (Option o : all()) {
            if (exclude.contains(o.category())) continue;
            if (!out.contains(o.category())) out.add(o.category());
        }
        return out;
    }

    /** Snapshot current config values as NBT. */
    public static CompoundTag snapshot(TalvoZoConfig cfg) {
        CompoundTag nbt = new CompoundTag();
        for (Option o : all()) {
            try {
                switch (o.kind()) {
                    case BOOLEAN -> nbt.putBoolean(o.name(), o.field().getBoolean(cfg));
                    case INT     -> nbt.putInt(o.name(), o.field().getInt(cfg));
                    case FLOAT   -> nbt.putFloat(o.name(), o.field().getFloat(cfg));
                    case STRING  -> nbt.putString(o.name(), String.valueOf(o.field().get(cfg)));
                    // Enums are stored by constant name and read back through parseEnum.
                    case ENUM    -> nbt.putString(o.name(), ((Enum<?>) o.field().get(cfg)).name());
                    case STRING_LIST -> {
                        ListTag entries = new ListTag();
                        @SuppressWarnings("unchecked")
                        List<Object> v = (List<Object>) o.field().get(cfg);
                        // Each element is stringified, so apply always rebuilds the list as
                        // strings.
                        for (Object s : v) entries.add(StringTag.valueOf(String.valueOf(s)));
                        nbt.put(o.name(), entries);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Config field not readable: " + o.name(), e);
            }
        }
        return nbt;
    }

    /** Apply NBT values to the config object; integers are clamped to their bounds. */
    public static void apply(CompoundTag nbt, TalvoZoConfig cfg) {
        for (Option o : all()) {
            // Keys absent from the compound leave the current value untouched, so a partial
            // compound updates only what it carries.
            if (!nbt.contains(o.name())) continue;
            try {
                switch (o.kind()) {
                    case BOOLEAN -> o.field().setBoolean(cfg, nbt.getBoolean(o.name()));
                    case INT -> {
                        int v = nbt.getInt(o.name());
                        // Clamps into [min, max]; for soullock_max_players (2..4) an incoming 9
                        // becomes 4 and 0 becomes 2.
                        v = (int) Math.max(o.min(), Math.min(o.max(), v));
                        o.field().setInt(cfg, v);
                    }
                    case FLOAT -> o.field().setFloat(cfg, nbt.getFloat(o.name()));
                    case STRING -> o.field().set(cfg, nbt.getString(o.name()));
                    case ENUM   -> o.field().set(cfg, o.parseEnum(nbt.getString(o.name())));
                    case STRING_LIST -> {
                        // Only string elements are requested, and a fresh ArrayList replaces the
                        // field's list rather than mutating it.
                        ListTag entries = nbt.getList(o.name(), Tag.TAG_STRING);
                        List<String> out = new ArrayList<>();
                        for (int i = 0; i < entries.size(); i++) out.add(entries.getString(i));
                        o.field().set(cfg, out);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Config field not writable: " + o.name(), e);
            }
        }
        // Restore defaults for any null or blank values.
        cfg.validatePostLoad();
    }
}
