// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.commands.Commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The server's command dispatcher, with vanilla /tp. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Unlike the game's /tp, which takes entity selectors and rotations, this one reads one
        // greedy string and splits it by hand; it does need level 2, as the game does.
        dispatcher.register(literal("tp").requires(s -> s.hasPermission(2))
                .then(argument("target", StringArgumentType.greedyString())
                        .executes(ctx -> teleport(ctx.getSource(), StringArgumentType.getString(ctx, "target")))));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (leading '/' optional); errors go back to the source as failures. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (Exception e) {
            // Every exception's own message is sent here, whereas the game shows a generic failure
            // text for errors that are not syntax errors.
            source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    /** /tp x y z (~ relative) or /tp player. */
    private static int teleport(CommandSourceStack src, String target) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        String[] a = target.trim().split("\\s+");
        if (a.length == 1) {
            ServerPlayer to = src.getServer().getPlayerList().getPlayerByName(a[0]);
            if (to == null) throw new CommandSyntaxException("No player was found");
            p.teleportTo(to.serverLevel(), to.getX(), to.getY(), to.getZ(), p.getYRot(), p.getXRot());
        } else if (a.length == 3) {
            p.teleportTo(p.serverLevel(), coord(a[0], p.getX()), coord(a[1], p.getY()), coord(a[2], p.getZ()), p.getYRot(), p.getXRot());
        } else {
            throw new CommandSyntaxException("Usage: /tp <x> <y> <z> | /tp <player>");
        }
        src.sendSuccess(() -> Component.literal("Teleported " + p.getGameProfile().getName() + " to "
                + String.format("%.1f, %.1f, %.1f", p.getX(), p.getY(), p.getZ())), true);
        return 1;
    }

    private static double coord(String s, double base) {
        // Only absolute numbers and ~ offsets are read here; the game's ^ local coordinates fail
        // as numbers.
        return s.startsWith("~") ? base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0) : Double.parseDouble(s);
    }
}
