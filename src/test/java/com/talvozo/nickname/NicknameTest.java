/*
 * Tests nickname prompts end to end: a Cobblemon event posted on the server queues a prompt, the
 * next tick sends an OpenNicknamePayload that opens NicknameScreen, and the typed answer goes back
 * as SubmitNicknamePayload and renames the Pokémon. The helpers build level-5 Pokémon, read a
 * nickname's text, count the open messages recorded in NetworkManager.SENT, read the screen's
 * drawn text and type an answer followed by Enter. Prompts arrive one at a time, so the tests
 * answer them in order and clear leftover screens so the next test starts with none.
 */
package com.talvozo.nickname;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.CobblemonEvents.Gained;
import com.cobblemon.mod.common.api.events.CobblemonEvents.PokemonEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.InGame;
import com.talvozo.TalvoZo;
import com.talvozo.client.NicknameScreen;
import com.talvozo.network.OpenNicknamePayload;
import com.talvozo.network.SubmitNicknamePayload;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

import static org.lwjgl.glfw.GLFW.*;

class NicknameTest extends InGame {
    static Pokemon mon(String species) { return new Pokemon(PokemonSpecies.INSTANCE.getByName(species), 5); }

    /**
     * Null when the Pokémon has no nickname, otherwise the nickname's text.
     */
    static String nick(Pokemon p) { return p.getNickname() == null ? null : p.getNickname().getString(); }

    /**
     * Counts every open message sent so far; tests compare the count before and after a step,
     * because SENT is shared.
     */
    static long opens() { return NetworkManager.SENT.stream().filter(e -> e.getValue() instanceof OpenNicknamePayload).count(); }

    static String screen() { return String.join("\n", Launcher.mc.printScreen().drawn); }

    static void answer(String name) { Launcher.mc.type(name); Launcher.mc.pressKey(GLFW_KEY_ENTER); }

    static void gained(Pokemon p) { CobblemonEvents.POKEMON_GAINED.post(new Gained(player().getUUID(), p)); }

    @BeforeAll // the client keeps prompts left from an earlier world: answer them away
    static void drainStalePrompts() {
        tick(1);
        // At most 20 answers, so a screen that keeps reopening cannot loop forever.
        for (int i = 0; i < 20 && Launcher.mc.screen instanceof NicknameScreen; i++) answer("x");
        Launcher.mc.setScreen(null);
    }

    @Test // job 4: a captured and a starter Pokémon are prompted one at a time; the answer names the one on screen
    void promptsOneAtATime() {
        Pokemon a = mon("bulbasaur"), b = mon("squirtle");
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(a, player(), new EmptyPokeBallEntity(player().level(), player())));
        long sent = opens();
        tick(1);
        assertTrue(screen().contains("This Pokémon was caught in the wild."));
        CobblemonEvents.STARTER_CHOSEN.post(new PokemonEvent(player(), b));
        tick(1);
        // Over both ticks only the capture prompt went out; the starter's prompt waits until the
        // first one is answered.
        assertEquals(sent + 1, opens());
        answer("Sparky");
        assertEquals("Sparky", nick(a));
        // The answer names only the Pokémon on screen, so b stays unnamed until its own prompt
        // appears.
        assertNull(nick(b));
        assertTrue(screen().contains("This Pokémon was received as a gift."));
        Launcher.mc.type("Bubbles");
        // The Confirm button submits in the same way Enter does.
        assertTrue(Launcher.mc.click("Confirm"));
        assertEquals("Bubbles", nick(b));
        assertNull(Launcher.mc.screen);
    }

    @Test // job 23: blank disables Confirm, Enter on blank and Esc leave the prompt open, a displaced prompt returns
    void screenRefusesBlankAndEsc() {
        Pokemon a = mon("charmander");
        CobblemonEvents.HATCH_EGG_POST.post(new PokemonEvent(player(), a));
        tick(1);
        // Confirm stays disabled while the field is empty or holds only whitespace.
        assertTrue(screen().contains("[Confirm] (disabled)"));
        Launcher.mc.type("  ");
        assertTrue(screen().contains("[Confirm] (disabled)"));
        Launcher.mc.pressKey(GLFW_KEY_ENTER);
        // Neither Enter on a blank field nor Escape closes the prompt.
        Launcher.mc.pressKey(GLFW_KEY_ESCAPE);
        assertInstanceOf(NicknameScreen.class, Launcher.mc.screen);
        // After the screen is closed by force, the next tick shows the still-owed prompt again.
        Launcher.mc.setScreen(null);
        tick(1);
        assertTrue(screen().contains("Charmander (Lv. 5)"));
        Launcher.mc.type("Ember");
        assertFalse(screen().contains("(disabled)"));
        // Keypad Enter also submits.
        Launcher.mc.pressKey(GLFW_KEY_KP_ENTER);
        assertEquals("Ember", nick(a));
        assertNull(Launcher.mc.screen);
    }

    @Test // rule: the server takes only the answer for the prompt on screen, strips and caps it, refuses blank
    void serverSanitizesAnswers() {
        Pokemon a = mon("pidgey"), b = mon("rattata");
        gained(a);
        tick(1);
        gained(b);
        tick(1);
        // a was reported first, so its prompt is the current one and the answer for b is ignored;
        // the whitespace-only answer for a, with an em space and a tab, is refused.
        NetworkManager.sendToServer(new SubmitNicknamePayload(b.getUuid(), "Bob"));
        NetworkManager.sendToServer(new SubmitNicknamePayload(a.getUuid(), " \u2003\t "));
        assertNull(nick(a));
        assertNull(nick(b));
        // Surrounding whitespace, the em space included, is stripped, and the 40 x's are cut to
        // 30.
        NetworkManager.sendToServer(new SubmitNicknamePayload(a.getUuid(), "\u2003 " + "x".repeat(40) + " "));
        assertEquals("x".repeat(30), nick(a));
        // With a answered, b's prompt is now current, so the same answer is accepted.
        NetworkManager.sendToServer(new SubmitNicknamePayload(b.getUuid(), "Bob"));
        assertEquals("Bob", nick(b));
        for (int i = 0; i < 3 && Launcher.mc.screen instanceof NicknameScreen; i++) answer("z");
        assertNull(Launcher.mc.screen);
        // A prompt with an unknown method name still opens, as "obtained".
        NetworkManager.sendToPlayer(player(), new OpenNicknamePayload(a.getUuid(), "Pidgey", "captured", 3));
        tick(1);
        assertTrue(screen().contains("Pidgey (Lv. 3)\nThis Pokémon was obtained."));
        answer("z");
        assertNull(Launcher.mc.screen);
        // The server holds no prompt for a any more, so the client's answer to the unrequested
        // prompt leaves the earlier name in place.
        assertEquals("x".repeat(30), nick(a));
    }

    @Test // rule: a prompt still queued when its player leaves is asked again at the next report
    void leavingKeepsThePromptOwed() {
        Pokemon a = mon("rattata");
        gained(a);
        tick(1);
        // The player quits while a's prompt is still queued.
        PlayerEvent.PLAYER_QUIT.invoker().quit(player());
        long sent = opens();
        gained(a);
        tick(1);
        // Reporting the same Pokémon again after the quit sends exactly one new open message.
        assertEquals(sent + 1, opens());
        for (int i = 0; i < 3 && Launcher.mc.screen instanceof NicknameScreen; i++) answer("Nibbles");
        assertEquals("Nibbles", nick(a));
    }

    @Test // rule: reports of one Pokémon in a tick merge (specific method beats OBTAINED, never another); named ones and a rule off are skipped
    void reportsMerge() {
        Pokemon a = mon("caterpie"), b = mon("chikorita"), named = mon("totodile"), blank = mon("cyndaquil");
        // A gain and a hatch in the same tick merge into one prompt, and the specific hatch method
        // replaces OBTAINED.
        gained(a);
        CobblemonEvents.HATCH_EGG_POST.post(new PokemonEvent(player(), a));
        tick(1);
        assertTrue(screen().contains("hatched from an egg"));
        answer("Cat");
        // Starter first and hatch second: the first specific method, the gift, is kept and neither
        // the later hatch nor the gain overrides it.
        CobblemonEvents.STARTER_CHOSEN.post(new PokemonEvent(player(), b));
        CobblemonEvents.HATCH_EGG_POST.post(new PokemonEvent(player(), b));
        gained(b);
        tick(1);
        assertTrue(screen().contains("received as a gift"));
        answer("Leafy");
        named.setNickname(Component.literal("Toto"));
        blank.setNickname(Component.literal("  "));
        // The Pokémon named Toto is skipped; the whitespace-only name counts as unnamed, so
        // exactly one prompt is sent, for Cyndaquil.
        gained(named);
        gained(blank);
        long sent = opens();
        tick(1);
        assertEquals(sent + 1, opens());
        assertTrue(screen().contains("Cyndaquil"));
        answer("Flare");
        assertEquals("Toto", nick(named));
        assertEquals("Flare", nick(blank));
        assertNull(Launcher.mc.screen);
        // With require_nicknames off no prompt is sent; the flag is set back in finally even if
        // the tick throws.
        TalvoZo.cfg().require_nicknames = false;
        try {
            gained(mon("pidgey"));
            tick(1);
        } finally {
            TalvoZo.cfg().require_nicknames = true;
        }
        assertEquals(sent + 1, opens());
    }
}
