// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.registries.BuiltInRegistries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * With no fallback, get() of an unknown id returns null, whereas the game's entity type
     * registry defaults to pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE, null);
    /**
     * Likewise gives null for unknown ids, where the game's item registry gives air.
     */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, null);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, () -> Blocks.AIR);
    /** Data-driven in the game; built in here with the vanilla structures and the #minecraft:village tag. */
    public static final Registry<Structure> STRUCTURE = new Registry<>(Registries.STRUCTURE, null);

    static {
        Blocks.AIR.defaultBlockState(); // registers the blocks now, so lookups by id find them
        String[] villages = {"village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga"};
        String[] others = {"pillager_outpost", "desert_pyramid", "jungle_pyramid", "swamp_hut", "igloo",
                "woodland_mansion", "trail_ruins", "ruined_portal"};
        ResourceLocation[] villageIds = new ResourceLocation[villages.length];
        for (int i = 0; i < villages.length; i++) {
            villageIds[i] = ResourceLocation.withDefaultNamespace(villages[i]);
            Registry.register(STRUCTURE, villageIds[i], new Structure(40));
        }
        for (String s : others) Registry.register(STRUCTURE, ResourceLocation.withDefaultNamespace(s), new Structure(16));
        STRUCTURE.addToTag(TagKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace("village")), villageIds);
    }
}
