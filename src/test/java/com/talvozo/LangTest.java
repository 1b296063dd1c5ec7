/*
 * Checks that the English language file has an entry for every translation key the main sources
 * can produce. The keys come from whole string literals, from item registrations (as item names),
 * and from config categories, options, enum constants and obtain methods; any key missing from the
 * file is listed in the failure.
 */
package com.talvozo;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.talvozo.client.NuzlockeTab;
import com.talvozo.config.ConfigOptions;
import com.talvozo.nickname.ObtainMethod;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class LangTest {
    /**
     * The last character must be a letter, digit or underscore, so a literal that ends in a dot
     * and is finished by concatenation elsewhere is not taken as a key.
     */
    private static final Pattern LITERAL = Pattern.compile(
            "\"((?:(?:message|screen|key|toast|item|itemGroup)\\.)?cobblemon_routes\\.[a-z0-9_.]*[a-z0-9_])\"");

    // Every translation key the code can produce (literals in the source, composed option/enum/category/method keys,
    // the item name) is in en_us.json.
    @Test
    void everyKeyIsTranslated() throws Exception {
        // The paths are relative, so the test only finds its files when run with the project root
        // as the working directory.
        Set<String> lang = JsonParser.parseString(Files.readString(
                Path.of("src/main/resources/assets/cobblemon_routes/lang/en_us.json"))).getAsJsonObject().keySet();
        Set<String> need = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                String src = Files.readString(f);
                for (Matcher m = LITERAL.matcher(src); m.find(); ) need.add(m.group(1));
                for (Matcher m = Pattern.compile("ITEMS\\.register\\(\\s*\"(\\w+)\"").matcher(src); m.find(); )
                    need.add("item." + TalvoZo.MOD_ID + "." + m.group(1));
            }
        }
        Set<String> categories = new TreeSet<>(NuzlockeTab.CATEGORIES);
        categories.addAll(ConfigOptions.categoriesExcept(Set.copyOf(NuzlockeTab.CATEGORIES)));
        for (String c : categories) {
            need.add("screen.cobblemon_routes.category." + c);
            for (ConfigOptions.Option o : ConfigOptions.byCategory(c)) {
                String k = "screen.cobblemon_routes.option." + o.name();
                need.add(k);
                if (!o.name().equals("route_city_structure_tags")) need.add(k + ".tooltip");
                // An enum option needs one key per constant: the option key, a dot, then the
                // constant's name in lower case.
                if (o.kind() == ConfigOptions.Kind.ENUM)
                    for (Object e : o.field().getType().getEnumConstants()) need.add(k + "." + ((Enum<?>) e).name().toLowerCase());
            }
        }
        for (ObtainMethod m : ObtainMethod.values()) need.add(m.translationKey());
        // Only keys absent from the language file remain; comparing with an empty set prints them
        // on failure, sorted because need is a TreeSet.
        need.removeAll(lang);
        assertEquals(Set.of(), need);
    }
}
