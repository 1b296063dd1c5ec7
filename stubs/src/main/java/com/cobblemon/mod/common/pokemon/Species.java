// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.pokemon.Species.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class Species {
    private final String name;
    private final int baseExperienceYield;
    private final Species preEvolution;
    private final List<ElementalType> types;
    private final Set<String> labels;
    private final boolean implemented;

    public Species(String name, int baseExperienceYield, Species preEvolution, List<ElementalType> types, Set<String> labels,
            boolean implemented) {
        this.name = name;
        this.baseExperienceYield = baseExperienceYield;
        this.preEvolution = preEvolution;
        this.types = types;
        this.labels = labels;
        this.implemented = implemented;
    }

    public String getName() { return name; }

    public ResourceLocation getResourceIdentifier() { return ResourceLocation.fromNamespaceAndPath("cobblemon", name); }

    public String showdownId() { return name.replaceAll("[^a-z0-9]", ""); }

    public MutableComponent getTranslatedName() {
        // Capitalises the stored name as literal text, and an empty name throws; Cobblemon returns
        // a translatable name from its language files instead.
        return Component.literal(Character.toUpperCase(name.charAt(0)) + name.substring(1));
    }

    public int getBaseExperienceYield() { return baseExperienceYield; }

    public Species getPreEvolution() { return preEvolution; }

    public List<ElementalType> getTypes() { return types; }

    public Set<String> getLabels() { return labels; }

    public boolean getImplemented() { return implemented; }
}
