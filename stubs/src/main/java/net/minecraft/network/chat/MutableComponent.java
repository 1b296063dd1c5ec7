// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    /** en_us.json per namespace, loaded once. */
    private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();
    private final String text;       // the literal text, or the translation key
    private final Object[] args;     // null for literal text
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, Object[] args) { this.text = text; this.args = args; }

    /** Styles only colour the game's rendering; the plain text is unchanged. */
    public MutableComponent withStyle(ChatFormatting... formats) { return this; }

    public MutableComponent append(Component c) { siblings.add(c); return this; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, args);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(args == null ? text : translate());
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override public String toString() { return getString(); }

    /** Fills %s / %n$s in order; an unknown key shows as the key itself. */
    private String translate() {
        String format = lookup(text);
        if (format == null) return text;
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(format);
        int next = 0;
        while (m.find()) {
            String s = "%";
            if (!m.group().equals("%%")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                s = i < args.length ? args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]) : "";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(s));
        }
        return m.appendTail(out).toString();
    }

    /** Tries each dotted segment of the key as a namespace, e.g. message.cobblemon_routes.x → cobblemon_routes. */
    private static String lookup(String key) {
        for (String ns : key.split("\\.")) {
            if (!ns.matches("[a-z0-9_-]+")) continue;
            // Keys are looked up per namespace taken from their dotted segments, so a key with no
            // segment naming a namespace that has an en_us.json stays untranslated; the game
            // resolves every key through its one loaded language table.
            String v = LANG.computeIfAbsent(ns, MutableComponent::load).get(key);
            if (v != null) return v;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> load(String ns) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (cl != null ? cl : MutableComponent.class.getClassLoader())
                .getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
            return in == null ? Map.of() : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
        } catch (Exception e) {
            return Map.of();
        }
    }
}
