// Stand-in for Minecraft's net.minecraft.util.context.ContextMap: values kept under ContextKeys.
package net.minecraft.util.context;

import java.util.HashMap;
import java.util.Map;

public class ContextMap {
    private final Map<ContextKey<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getOptional(ContextKey<T> key) { return (T) values.get(key); }

    public <T> void put(ContextKey<T> key, T value) { values.put(key, value); }
}
