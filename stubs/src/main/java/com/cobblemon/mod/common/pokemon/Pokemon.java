// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.pokemon.Pokemon.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;
import com.cobblemon.mod.common.api.item.HealingSource;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

// Plain: experience follows level^3, max health is 10 + 2 * level.
public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private final CompoundTag persistentData = new CompoundTag();
    private int level, experience, currentHealth, faintedTimer = -1;
    private boolean shiny;
    private MutableComponent nickname;
    // Set by the store holding it / the entity showing it.
    public PokemonStore store;
    public PokemonEntity entity;

    public Pokemon(Species species, int level) {
        this.species = species;
        setLevel(level);
        currentHealth = getMaxHealth();
    }

    public UUID getUuid() { return uuid; }

    public Species getSpecies() { return species; }

    public CompoundTag getPersistentData() { return persistentData; }

    /**
     * Empty in this stub, so nothing is sent; the host's version reports the change to the
     * Pokémon's observers and sends the update to clients.
     */
    public void onChange(Object packet) {}

    public int getLevel() { return level; }

    public void setLevel(int level) {
        boolean full = currentHealth == getMaxHealth();
        this.level = Math.max(1, Math.min(100, level));
        experience = this.level * this.level * this.level;
        currentHealth = full ? getMaxHealth() : Math.min(currentHealth, getMaxHealth());
    }

    public int getExperience() { return experience; }

    public int getExperienceToLevel(int level) { return level * level * level - experience; }

    /**
     * The player argument is ignored and nothing is returned in this stub; the host's version
     * returns the result of the gain and messages the player about it.
     */
    public void addExperienceWithPlayer(ServerPlayer player, ExperienceSource source, int amount) {
        CobblemonEvents.ExperienceEvent pre = CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE
                .post(new CobblemonEvents.ExperienceEvent(this, source, amount));
        if (pre.isCanceled()) return;
        experience += pre.getExperience();
        while (level < 100 && experience >= (level + 1) * (level + 1) * (level + 1)) level++;
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.post(new CobblemonEvents.ExperienceEvent(this, source, pre.getExperience()));
    }

    public int getMaxHealth() { return 10 + 2 * level; }

    public int getCurrentHealth() { return currentHealth; }

    // Dropping to 0 faints it: POKEMON_FAINTED decides the fainted timer.
    public void setCurrentHealth(int health) {
        int old = currentHealth;
        currentHealth = Math.max(0, Math.min(health, getMaxHealth()));
        if (old > 0 && currentHealth == 0) {
            faintedTimer = CobblemonEvents.POKEMON_FAINTED.post(new PokemonFaintedEvent(this, 600)).getFaintedTimer();
        }
    }

    // Full heal unless a POKEMON_HEALED subscriber cancels it.
    public boolean heal(HealingSource source) {
        if (CobblemonEvents.POKEMON_HEALED.post(new PokemonHealedEvent(this, source)).isCanceled()) return false;
        currentHealth = getMaxHealth();
        faintedTimer = -1;
        return true;
    }

    public boolean isFainted() { return currentHealth <= 0; }

    public int getFaintedTimer() { return faintedTimer; }

    public void setFaintedTimer(int faintedTimer) { this.faintedTimer = faintedTimer; }

    public boolean getShiny() { return shiny; }

    public void setShiny(boolean shiny) { this.shiny = shiny; }

    public MutableComponent getNickname() { return nickname; }

    public void setNickname(MutableComponent nickname) { this.nickname = nickname; }

    public MutableComponent getDisplayName(boolean showTitle) {
        return nickname != null ? nickname : species.getTranslatedName();
    }

    public UUID getOwnerUUID() { return store == null ? null : store.getUuid(); }

    public ServerPlayer getOwnerPlayer() { return store == null ? null : store.getPlayer(); }

    public boolean isPlayerOwned() { return store != null; }

    public boolean isWild() { return store == null; }

    public PokemonEntity getEntity() { return entity; }
}
