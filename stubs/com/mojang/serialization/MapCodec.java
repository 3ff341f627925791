// Stand-in for Mojang's com.mojang.serialization.MapCodec: turns a value into named fields and back.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface MapCodec<A> {
    Map<String, Object> write(A value);

    A read(Map<String, Object> data);

    /** No fields: reading makes a fresh value. */
    static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public Map<String, Object> write(A a) {
                return new LinkedHashMap<>();
            }

            @Override
            public A read(Map<String, Object> data) {
                return value.get();
            }
        };
    }
}
