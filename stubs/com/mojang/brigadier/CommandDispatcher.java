// Stand-in for Mojang's com.mojang.brigadier.CommandDispatcher: registered literal trees; runs a typed line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    /** Runs a line ("sailor track 2", no slash): each word picks a child; the last node's command runs. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // A plain whitespace split, so no argument spans words, unlike Brigadier, where each
        // argument type reads its own text, such as a quoted string with spaces.
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> choices = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException refused = null;
            for (ArgumentBuilder<S, ?> child : choices) {
                try {
                    if (child.accepts(word, arguments)) { next = child; break; }
                } catch (CommandSyntaxException e) {
                    refused = e;
                }
            }
            if (next == null) throw refused != null ? refused : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
            node = next;
            choices = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
