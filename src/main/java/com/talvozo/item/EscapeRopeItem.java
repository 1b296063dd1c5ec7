package com.talvozo.item;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.talvozo.route.RouteData;
import com.talvozo.route.RouteGenerator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Escape Rope — a usable "get me out of here" item.
 *
 * <p>On use it teleports the holder to the nearest city recorded in
 * {@link RouteData}.
 *
 * <p>Guards: only usable in the overworld, and disallowed while the holder is
 * in a Cobblemon battle (checks {@link BattleRegistry}).
 *
 * <p>Has a 200-tick (10 second) cooldown via the holder's standard item cooldowns.
 */
public class EscapeRopeItem extends Item {

    /**
     * Minecraft runs 20 ticks per second, so 20 * 10 = 200 ticks, which is 10 seconds.
     */
    private static final int COOLDOWN_TICKS = 20 * 10; // 10 seconds

    public EscapeRopeItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // The client only reports success so the hand swing plays. All checks, the teleport and
        // the consumption run on the server. A non-ServerPlayer on the server also gets success
        // with no effect.
        if (world.isClientSide || !(user instanceof ServerPlayer player)) {
            return InteractionResultHolder.sidedSuccess(stack, world.isClientSide());
        }

        // Dimension lock — the rope only works in the overworld.
        ServerLevel overworld = player.getServer().overworld();
        // Compares level instances by reference, so every other dimension is refused. The stack
        // and cooldown are left untouched.
        if (player.serverLevel() != overworld) {
            player.displayClientMessage(Component.translatable("message.cobblemon_routes.escape_rope.wrong_dimension")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        // 1. Battle guard — can't escape mid-fight
        var activeBattle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (activeBattle != null) {
            player.displayClientMessage(Component.translatable("message.cobblemon_routes.escape_rope.in_battle")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        RouteData data = RouteData.get(overworld);

        // 2. Find the nearest city by horizontal straight-line distance
        BlockPos nearest = null;
        // Starting at MAX_VALUE lets the first city always win. Squared distances compare the same
        // as real ones without a sqrt. Height is ignored: dx 30, dz 40 gives 2500, which is 50
        // blocks.
        double bestSq = Double.MAX_VALUE;
        for (BlockPos city : data.cities()) {
            double dx = city.getX() - player.getX();
            double dz = city.getZ() - player.getZ();
            double sq = dx * dx + dz * dz;
            // Strict less-than means a tie keeps the earlier city in iteration order.
            if (sq < bestSq) {
                bestSq = sq;
                nearest = city;
            }
        }
        // Only an empty city list leaves nearest null.
        if (nearest == null) {
            player.displayClientMessage(Component.translatable("message.cobblemon_routes.escape_rope.no_city")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        // 3. Teleport to a safe spot near the city center (reuse spawn logic),
        //    falling back to just above the city position.
        BlockPos landing = RouteGenerator.safeSpawnNear(overworld, nearest);
        // Lands one block above the recorded city position rather than inside it.
        if (landing == null) landing = nearest.above();

        // Pre-teleport sound
        world.playSound(null, player.blockPosition(),
                SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1.0f, 1.0f);

        // The +0.5 offsets centre the player on the block. Yaw and pitch are kept.
        player.teleportTo(overworld, landing.getX() + 0.5, landing.getY(), landing.getZ() + 0.5,
                player.getYRot(), player.getXRot());

        world.playSound(null, landing,
                SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1.0f, 1.0f);

        player.displayClientMessage(Component.translatable(
                "message.cobblemon_routes.escape_rope.teleported",
                data.nameOf(nearest)
        ).withStyle(ChatFormatting.GREEN), true);

        // 4. Start cooldown
        player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);

        // 5. Consume one rope (unless creative)
        if (!player.getAbilities().instabuild) {
            // The cooldown above applies in creative too. Only consumption is skipped there.
            stack.shrink(1);
        }

        // Reached only after a teleport. Every fail path returns before the cooldown and before
        // any rope is used.
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip,
                                TooltipFlag type) {
        tooltip.add(Component.translatable("item.cobblemon_routes.escape_rope.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
