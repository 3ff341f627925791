// Stand-in for Mojang's com.mojang.serialization.Codec: turns a value into plain data (Boolean, Number, String, List, Map) and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Object write(A value);

    A read(Object data);

    Codec<Boolean> BOOL = of(b -> b, d -> (Boolean) d);
    Codec<Integer> INT = of(i -> i, d -> ((Number) d).intValue());
    Codec<Long> LONG = of(l -> l, d -> ((Number) d).longValue());
    Codec<Float> FLOAT = of(f -> f, d -> ((Number) d).floatValue());
    Codec<Double> DOUBLE = of(x -> x, d -> ((Number) d).doubleValue());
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

    default Codec<List<A>> listOf() {
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(write(a));
            return out;
        }, d -> {
            List<A> out = new ArrayList<>();
            for (Object o : (List<?>) d) out.add(read(o));
            return out;
        });
    }
}
