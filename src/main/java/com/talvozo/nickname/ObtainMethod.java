package com.talvozo.nickname;

import java.util.Locale;

/**
 * How a Pokémon joined the team; used to vary the wording of the nickname prompt.
 */
public enum ObtainMethod {
    /** Caught out of the wild. */
    CAPTURED,
    /** A starter or other handed-out Pokémon. */
    GIFT,
    /** Hatched from an egg. */
    EGG,
    /** Received in a trade. */
    TRADE,
    /** Obtained in a way that could not be narrowed further. */
    OBTAINED;

    /** True when the prompt can name the source and so vary its wording. */
    public boolean isSpecific() {
        // Every method but OBTAINED counts as specific. In a merge, a specific report replaces
        // OBTAINED but never replaces another specific method.
        return this != OBTAINED;
    }

    /** Lang key for this method: {@code screen.cobblemon_routes.nickname.method.<name>}. */
    public String translationKey() {
        // Locale.ROOT keeps the key the same under locales whose case rules differ, such as
        // Turkish with I.
        return "screen.cobblemon_routes.nickname.method." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Parses the wire name back to a method. A bad name must not crash the
     * prompt packet, so anything unrecognised falls back to {@link #OBTAINED}.
     */
    public static ObtainMethod fromName(String name) {
        try {
            // valueOf is case-sensitive, so only the exact constant names produced by name()
            // match.
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return OBTAINED;
        }
    }
}
