// Stand-in for Brigadier (small working replacement): com.mojang.brigadier.tree.CommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal (type null) or an argument node. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestions;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
                       SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public String getName() { return name; }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** A second child of the same name is merged into the first: its command and children join it. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.putIfAbsent(node.name, node);
        if (old == null || old == node) return;
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> c : node.children.values()) old.addChild(c);
    }

    /** Parses the input after this node; fills args and returns the command to run. */
    public Command<S> parse(StringReader r, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (!r.canRead()) {
            if (command == null) throw new CommandSyntaxException("Unknown or incomplete command");
            return command;
        }
        if (!name.isEmpty()) {
            if (r.peek() != ' ') throw new CommandSyntaxException("Expected whitespace");
            r.skip();
        }
        int start = r.getCursor();
        CommandSyntaxException error = null;
        // Literals first, so a word naming a subcommand is that subcommand. Nodes whose
        // requirement fails are invisible, as in the game.
        for (CommandNode<S> c : children.values().stream().sorted(Comparator.comparing(c -> c.type != null)).toList()) {
            if (!c.requirement.test(source)) continue;
            r.setCursor(start);
            Map<String, Object> tried = new HashMap<>(args);
            try {
                if (c.type == null) {
                    String rest = r.getRemaining();
                    if (!rest.equals(c.name) && !rest.startsWith(c.name + " ")) continue;
                    r.setCursor(start + c.name.length());
                } else {
                    tried.put(c.name, c.type.parse(r));
                    if (r.canRead() && r.peek() != ' ') throw new CommandSyntaxException("Incorrect argument for " + c.name);
                }
                Command<S> found = c.parse(r, source, tried);
                args.putAll(tried);
                return found;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command");
    }
}
