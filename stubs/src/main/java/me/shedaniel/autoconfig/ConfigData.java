// Stand-in for Cloth Config AutoConfig (small working replacement): me.shedaniel.autoconfig.ConfigData.
package me.shedaniel.autoconfig;

public interface ConfigData {
    /** Runs after every load; a config repairs its values here. */
    default void validatePostLoad() {}
}
