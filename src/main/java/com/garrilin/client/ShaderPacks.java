package com.garrilin.client;

import java.lang.reflect.Method;

/**
 * Asks Iris' API through reflection whether a shader pack is in use, at most once a second.
 * Reflection keeps the class loadable when Iris isn't present; then the answer is always false.
 */
final class ShaderPacks {
    private static Method inUseMethod;
    private static Object instance;
    private static boolean looked;
    private static boolean on;
    private static long checked;

    private ShaderPacks() {}

    static boolean inUse() {
        long now = System.currentTimeMillis();
        // Limits reflective calls to about one per second; the first call always asks, since
        // checked starts at zero.
        if (now - checked >= 1_000L) {
            checked = now;
            on = ask();
        }
        return on;
    }

    private static boolean ask() {
        // After the first lookup, a failed lookup or a failed call keeps the answer false for
        // good.
        if (looked) return inUseMethod != null && call();
        looked = true;
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            instance = api.getMethod("getInstance").invoke(null);
            inUseMethod = api.getMethod("isShaderPackInUse");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            inUseMethod = null;
            return false; // no Iris
        }
        return call();
    }

    private static boolean call() {
        try {
            return Boolean.TRUE.equals(inUseMethod.invoke(instance));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Clearing the method stops further calls after any failure.
            inUseMethod = null;
            return false;
        }
    }
}
