// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    protected Player(Level level, GameProfile gameProfile) {
        // A player's getType() is null here, unlike the game's EntityType.PLAYER.
        super(null, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    /**
     * Hands are a map of their own, not backed by an inventory.
     */
    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    public abstract boolean isSpectator();
    public abstract boolean isCreative();
    public boolean hasPermissions(int level) { return false; }
    /** {@code actionBar}: above the hotbar instead of in chat. */
    public void displayClientMessage(Component message, boolean actionBar) {}

    @Override public void tick() { cooldowns.tick(); }

    /** Why a bed refuses the player; the stand-in host refuses none, so it names no reason. */
    public enum BedSleepingProblem {}
}
