// Stand-in for Cloth Config AutoConfig (small working replacement): me.shedaniel.autoconfig.ConfigHolder.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

public class ConfigHolder<T extends ConfigData> {
    private final GsonConfigSerializer<T> serializer;
    /**
     * Loaded once here; AutoConfig's holder can also reload the config or reset it to defaults.
     */
    private final T config;

    ConfigHolder(GsonConfigSerializer<T> serializer) {
        this.serializer = serializer;
        config = serializer.deserialize();
        config.validatePostLoad();
    }

    public T getConfig() { return config; }

    public void save() { serializer.serialize(config); }
}
