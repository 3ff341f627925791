// Stand-in for Mojang's com.mojang.brigadier.builder.LiteralArgumentBuilder: a node matched by a fixed word.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) { this.literal = literal; }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    @Override protected LiteralArgumentBuilder<S> getThis() { return this; }

    /**
     * Brigadier's builder has no such method; there the built literal node matches the input.
     */
    @Override public boolean accepts(String word, Map<String, Object> arguments) { return literal.equals(word); }
}
