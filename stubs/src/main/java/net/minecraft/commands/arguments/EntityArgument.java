// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.commands.arguments.EntityArgument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player argument: an online player's name or {@code @s}; resolved when read. */
public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() { return new EntityArgument(); }

    /**
     * Takes the raw text up to the next space, where the game parses a full entity selector.
     */
    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        StringBuilder b = new StringBuilder();
        while (reader.canRead() && reader.peek() != ' ') {
            b.append(reader.peek());
            reader.skip();
        }
        return b.toString();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String token = ctx.getArgument(name, String.class);
        CommandSourceStack src = ctx.getSource();
        // Only @s and exact names resolve here; other selectors such as @p are looked up as player
        // names and so fail.
        ServerPlayer p = token.equals("@s") ? src.getPlayerOrException() : src.getServer().getPlayerList().getPlayerByName(token);
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }
}
