// Stand-in for Mojang's com.mojang.serialization.Codec: turns a value into plain data (Boolean, Number, String, List, Map) and back.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Object write(A value);

    /**
     * Data of the wrong type throws ClassCastException here, where the library's decoding returns
     * an error DataResult.
     */
    A read(Object data);

    Codec<Boolean> BOOL = of(b -> b, d -> (Boolean) d);
    Codec<Integer> INT = of(i -> i, d -> ((Number) d).intValue());
    Codec<String> STRING = of(s -> s, d -> (String) d);

    static <A> Codec<A> of(Function<? super A, Object> write, Function<Object, ? extends A> read) {
        return new Codec<>() {
            @Override
            public Object write(A value) {
                return write.apply(value);
            }

            @Override
            public A read(Object data) {
                return read.apply(data);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> write(from.apply(s)), d -> to.apply(read(d)));
    }
}
