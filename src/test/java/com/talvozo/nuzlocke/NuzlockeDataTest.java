/*
 * Checks NuzlockeData and NuzlockeRules serialization without a running server. One test saves
 * current data to a fresh tag and parses it back. The other builds older layouts by hand:
 * per-player maps keyed by zone key, flat world* rule fields and camelCase rule keys. It checks
 * what the loader keeps, converts or drops. The test passes null as the second argument of both
 * save and fromNbt.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.talvozo.config.TalvoZoConfig;
import com.talvozo.nuzlocke.NuzlockeData.ZoneRecord;
import com.talvozo.route.RouteData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class NuzlockeDataTest {
    /**
     * Random per run; every record in these tests uses these two IDs.
     */
    static final UUID PL = UUID.randomUUID(), MON = UUID.randomUUID();

    /**
     * A save followed by a parse of the same tag, so anything not written to NBT is lost here.
     */
    static NuzlockeData reload(NuzlockeData d) { return NuzlockeData.fromNbt(d.save(new CompoundTag(), null), null); }

    /**
     * Builds a zone entry in the legacy layout: a state name plus an optional "pokemon" UUID.
     */
    static CompoundTag rec(String state, UUID mon) {
        CompoundTag t = new CompoundTag();
        t.putString("state", state);
        if (mon != null) t.putUUID("pokemon", mon);
        return t;
    }

    @Test // save/reload keeps zones in order (with or without anchor), lost players and configured rules; unconfigured rules stay default
    void roundTrip() {
        NuzlockeData d = new NuzlockeData();
        BlockPos at = new BlockPos(-100, 64, 250);
        d.addRecord(PL, new ZoneRecord(ZoneState.ENCOUNTERED, MON, "route|1_2", at, "minecraft:the_nether", "Rattata"));
        // The five-argument record leaves species null, as the later null checks expect.
        d.addRecord(PL, new ZoneRecord(ZoneState.CAPTURED, null, "city|5", null, null));
        UUID other = UUID.randomUUID();
        // A player can be marked lost without having any zone records.
        d.markLost(other);
        d.configureWorld(NuzlockeRules.DEFAULTS.with("healing_mode", "NONE").with("nuzlocke_starter_level", 12));
        NuzlockeData r = reload(d);
        List<ZoneRecord> z = r.zonesOf(PL);
        assertEquals(2, z.size());
        ZoneRecord a = z.get(0), b = z.get(1);
        assertEquals(List.of(ZoneState.ENCOUNTERED, MON, "route|1_2", at, "minecraft:the_nether", "Rattata"),
                List.of(a.state(), a.pokemon(), a.key(), a.anchor(), a.dimension(), a.species()));
        assertEquals(ZoneState.CAPTURED, b.state());
        assertEquals("city|5", b.key());
        assertTrue(b.pokemon() == null && b.anchor() == null && b.dimension() == null && b.species() == null);
        assertTrue(r.isLost(other) && !r.isLost(PL) && r.isWorldConfigured());
        assertEquals(TalvoZoConfig.HealingMode.NONE, r.worldRules().healingModeEnum());
        assertEquals(12, r.worldRules().starterLevel());
        // captureByPokemon returns the same record object that zonesOf lists, not a copy.
        assertSame(a, r.captureByPokemon(PL, MON));
        // A second round trip keeps the order, so the captured record is still first.
        assertEquals(ZoneState.CAPTURED, reload(r).zonesOf(PL).get(0).state());
        // The rules tag is added without the configured flag, so the loader ignores it and keeps
        // the default healing mode.
        CompoundTag raw = new NuzlockeData().save(new CompoundTag(), null);
        raw.put("worldRules", NuzlockeRules.DEFAULTS.with("healing_mode", "NONE").toNbt());
        NuzlockeData u = NuzlockeData.fromNbt(raw, null);
        assertFalse(u.isWorldConfigured());
        assertEquals(TalvoZoConfig.HealingMode.ALL, u.worldRules().healingModeEnum());
    }

    @Test // legacy saves: zone-key maps get overworld anchors from their keys, bad entries dropped; flat worldX rules and camelCase keys migrate
    void legacyFormats() {
        BlockPos city = new BlockPos(300, 70, -40), ra = new BlockPos(10, 64, 20), rb = new BlockPos(30, 70, -20);
        CompoundTag zones = new CompoundTag(), players = new CompoundTag(), lost = new CompoundTag(), nbt = new CompoundTag();
        // The city key holds a packed BlockPos long, which the loader unpacks into the anchor.
        zones.put("city|" + city.asLong(), rec("CAPTURED", MON));
        // The route anchor comes from the edge: x = (10 + 30) / 2 = 20, z = (20 + -20) / 2 = 0, y
        // = 70, the higher of the two.
        zones.put("route|" + RouteData.edgeKey(ra, rb), rec("FAILED", null));
        // A biome key gives no anchor, so its record has no position or dimension.
        zones.put("biome|minecraft:plains", rec("ENCOUNTERED", null));
        // The junk entry is dropped, which leaves three records for the player.
        zones.put("junk", rec("LOST", null));
        players.put(PL.toString(), zones);
        // The same zones stored under a key that is not a UUID.
        players.put("nobody", zones.copy());
        lost.putBoolean(PL.toString(), true);
        lost.putBoolean("junk", true);
        nbt.put("players", players);
        nbt.put("lost", lost);
        // Flat world* fields from the older layout, which the loader maps into the rules.
        nbt.putBoolean("worldConfigured", true);
        nbt.putString("worldHealingMode", "ITEMS_ONLY");
        nbt.putBoolean("worldNuzlocke", false);
        nbt.putInt("worldStarterLevel", 9);
        NuzlockeData d = NuzlockeData.fromNbt(nbt, null);
        Map<String, ZoneRecord> byKey = new HashMap<>();
        d.zonesOf(PL).forEach(z -> byKey.put(z.key(), z));
        assertEquals(3, byKey.size());
        ZoneRecord c = byKey.get("city|" + city.asLong()), r = byKey.get("route|" + RouteData.edgeKey(ra, rb)), p = byKey.get("biome|minecraft:plains");
        assertEquals(List.of(ZoneState.CAPTURED, MON, city, "minecraft:overworld"), List.of(c.state(), c.pokemon(), c.anchor(), c.dimension()));
        assertEquals(ZoneState.FAILED, r.state());
        assertEquals(new BlockPos(20, 70, 0), r.anchor());
        assertTrue(p.anchor() == null && p.dimension() == null);
        assertTrue(d.isLost(PL));
        NuzlockeRules rules = d.worldRules();
        assertEquals(TalvoZoConfig.HealingMode.ITEMS_ONLY, rules.healingModeEnum());
        assertFalse(rules.nuzlocke());
        assertEquals(9, rules.starterLevel());
        // The legacy tag never mentions the shiny clause, so it keeps its default of true.
        assertTrue(rules.shinyClause());
        CompoundTag t = new CompoundTag();
        t.putString("healingMode", "NONE");
        // Both spellings are present; the snake_case key wins.
        t.putString("healing_mode", "ITEMS_ONLY");
        // A starter mode that cannot be parsed falls back to MIX.
        t.putString("starterMode", "JUNK");
        t.putInt("foo", 1);
        NuzlockeRules n = NuzlockeRules.fromNbt(t);
        assertEquals(TalvoZoConfig.HealingMode.ITEMS_ONLY, n.healingModeEnum());
        assertEquals(TalvoZoConfig.StarterSelectionMode.MIX, n.starterModeEnum());
        // Written back, only the two recognized snake_case keys remain; foo and the camelCase
        // duplicate are gone.
        assertEquals(java.util.Set.of("healing_mode", "starter_selection_mode"), n.toNbt().getAllKeys());
    }
}
