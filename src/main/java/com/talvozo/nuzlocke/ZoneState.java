package com.talvozo.nuzlocke;

/** Progress of a capture zone for one player. */
public enum ZoneState {
    /** A wild encounter happened here; the outcome is pending. */
    ENCOUNTERED,
    /** A Pokémon was caught here. */
    CAPTURED,
    /** The zone was failed. */
    FAILED;

    /**
     * Case-sensitive match on the constant name; unknown or null names give null where valueOf
     * would throw.
     */
    static ZoneState byName(String name) {
        for (ZoneState state : values()) {
            if (state.name().equals(name)) {
                return state;
            }
        }
        return null;
    }
}
