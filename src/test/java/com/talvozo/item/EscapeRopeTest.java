/*
 * Takes the escape rope through registration, its tooltip, each refusal and a successful use. All
 * of this runs in one test, because the steps share the player's position, the rope stack and the
 * cooldown. use clears seen, uses the rope from the main hand and returns that use's messages
 * joined by newlines, so each assert sees only the output of one use.
 */
package com.talvozo.item;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.talvozo.InGame;
import com.talvozo.nuzlocke.NuzlockeData;
import com.talvozo.nuzlocke.NuzlockeManager;
import dev.architectury.registry.CreativeTabRegistry;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class EscapeRopeTest extends InGame {
    static Item rope;
    static ItemStack stack;

    static String use() {
        seen.clear();
        rope.use(player().level(), player(), InteractionHand.MAIN_HAND);
        return String.join("\n", seen);
    }

    // Job 2: the Escape Rope item, its refusals, teleport to the nearest town, cooldown and consumption.
    @Test
    void escapeRope() {
        rope = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "escape_rope"));
        assertInstanceOf(EscapeRopeItem.class, rope);
        assertEquals(16, rope.getDefaultMaxStackSize());
        assertTrue(CreativeTabRegistry.TABS.get(CreativeModeTabs.TOOLS_AND_UTILITIES).stream().anyMatch(s -> s.get() == rope));
        stack = new ItemStack(rope, 3);
        List<Component> tip = new ArrayList<>();
        rope.appendHoverText(stack, Item.TooltipContext.EMPTY, tip, TooltipFlag.NORMAL);
        assertEquals("Use to return to the nearest town.", tip.get(0).getString());
        // Configures the world from the effective rules with route generation turned off.
        NuzlockeData.get(Launcher.server).configureWorld(NuzlockeManager.effectiveRules().with("enable_route_generation", false));
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        // No city exists yet, so the first use is refused.
        assertEquals("[actionbar] There is no known town to escape to.", use());
        // Home is registered at the player's current spot near the origin and Far at x=1000; from
        // (300, 100), Home is about 316 blocks away and Far about 707.
        run("/routes addcity Home");
        run("/tp 1000 90 0");
        run("/routes addcity Far");
        run("/tp 300 90 100");
        // The rope refuses while the player is in an open battle; the battle is closed right
        // after.
        PokemonBattle battle = BattleRegistry.startBattle(List.of(new PlayerBattleActor(player(), List.of())));
        assertEquals("[actionbar] You can't use the Escape Rope during a battle.", use());
        BattleRegistry.closeBattle(battle);
        player().teleportTo(Launcher.server.getLevel(Level.NETHER), 300, 70, 100, 0, 0);
        assertEquals("[actionbar] The Escape Rope only works in the Overworld.", use());
        player().teleportTo(Launcher.server.overworld(), 300, 90, 100, 0, 0);
        // None of the refused uses took a rope or started the cooldown.
        assertEquals(3, stack.getCount());
        assertFalse(player().getCooldowns().isOnCooldown(rope));
        assertEquals("[actionbar] You escaped to Home.", use());
        assertTrue(Math.abs(player().getX()) < 10 && Math.abs(player().getZ()) < 10);
        assertEquals(2, stack.getCount());
        assertTrue(player().getCooldowns().isOnCooldown(rope));
        // The cooldown lasts 200 ticks: it is still on after 199 and off after one more.
        tick(199);
        assertTrue(player().getCooldowns().isOnCooldown(rope));
        tick(1);
        assertFalse(player().getCooldowns().isOnCooldown(rope));
        player().setGameMode(GameType.CREATIVE);
        // At x=800, Far is 200 blocks away and Home about 800, so Far is chosen; creative mode
        // does not take a rope.
        run("/tp 800 90 0");
        assertEquals("[actionbar] You escaped to Far.", use());
        assertEquals(2, stack.getCount(), "creative keeps the rope");
        player().setGameMode(GameType.SURVIVAL);
    }
}
