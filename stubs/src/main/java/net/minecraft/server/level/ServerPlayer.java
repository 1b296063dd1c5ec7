// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** Host: where what the player is sent goes, as "[chat] …", "[actionbar] …", "[title] …", "[subtitle] …". */
    public Consumer<String> out = System.out::println;
    /** Host: operator level (4 for the singleplayer owner with cheats). */
    public int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        // Only instabuild follows the mode here, whereas the game also updates flying,
        // invulnerability and the other abilities for the new mode.
        getAbilities().instabuild = mode == GameType.CREATIVE;
        return true;
    }

    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    /**
     * Reads the public permissionLevel field, where the game asks the server for the profile's
     * operator level.
     */
    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    /**
     * Text goes to the out sink as tagged lines instead of being sent as a packet to a client.
     */
    public void sendSystemMessage(Component message, boolean overlay) { out.accept((overlay ? "[actionbar] " : "[chat] ") + message.getString()); }
    @Override public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }
    /**
     * Empty here: no sound plays, unlike the game, which sends the sound to this player.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }

    /** Moves the player, across dimensions too. */
    public void teleportTo(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        if (to != level()) {
            serverLevel().entities.remove(getUUID());
            setLevel(to);
            to.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), position(), this, permissionLevel);
    }

    /** Host: the player lies down in a bed (posts CanPlayerSleepEvent; the stand-in refuses no bed). */
    public void startSleepInBed(BlockPos bed) { NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(this, bed, null)); }

    /** Host: the player wakes up (posts PlayerWakeUpEvent). */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        // Both flags are ignored; only the wake-up event is posted.
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(this));
    }
}
