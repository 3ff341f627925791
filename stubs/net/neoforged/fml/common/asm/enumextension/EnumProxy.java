// Stand-in for NeoForge's net.neoforged.fml.common.asm.enumextension.EnumProxy: makes one extra constant of an enum, built reflectively on first use.
package net.neoforged.fml.common.asm.enumextension;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Supplier;

public class EnumProxy<T extends Enum<T>> implements Supplier<T> {
    private final Class<T> enumClass;
    private final Object[] parameters;
    private final Class<?> owner = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
    private T value;

    public EnumProxy(Class<T> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = parameters;
    }

    public synchronized T getValue() {
        // On first use this stub builds the constant itself: it calls the enum's constructor
        // reflectively, appends the result to the enum's values array, and names it after the
        // static field holding the proxy. NeoForge instead adds the extra constants listed in the
        // mod's enum-extension file when the enum class loads, and the proxy only supplies their
        // constructor arguments.
        if (value == null) value = extend();
        return value;
    }

    @Override
    public T get() {
        return getValue();
    }

    private T extend() {
        try {
            T[] old = enumClass.getEnumConstants();
            Object[] args = new Object[parameters.length + 2];
            args[0] = name(old.length);
            args[1] = old.length;
            System.arraycopy(parameters, 0, args, 2, parameters.length);
            T made = enumClass.cast(MethodHandles.privateLookupIn(enumClass, MethodHandles.lookup())
                    .unreflectConstructor(constructor()).invokeWithArguments(args));
            // values() and the class's constant cache learn the new constant, so switches and EnumMaps see it.
            @SuppressWarnings("unchecked")
            T[] grown = (T[]) Array.newInstance(enumClass, old.length + 1);
            System.arraycopy(old, 0, grown, 0, old.length);
            grown[old.length] = made;
            // sun.misc.Unsafe through reflection: the only way to write a static final array and the class's caches.
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Method put = unsafeClass.getMethod("putObjectVolatile", Object.class, long.class, Object.class);
            Field values = enumClass.getDeclaredField("$VALUES");
            put.invoke(unsafe, unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, values),
                    unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, values), grown);
            for (String cache : new String[] {"enumConstants", "enumConstantDirectory"}) {
                put.invoke(unsafe, enumClass, unsafeClass.getMethod("objectFieldOffset", Field.class)
                        .invoke(unsafe, Class.class.getDeclaredField(cache)), null);
            }
            return made;
        } catch (Throwable e) {
            throw new IllegalStateException("Could not extend " + enumClass.getName(), e);
        }
    }

    /** The enum constructor whose parameters after (name, ordinal) take this proxy's arguments. */
    private Constructor<?> constructor() {
        for (Constructor<?> c : enumClass.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length != parameters.length + 2) continue;
            boolean fits = true;
            for (int i = 0; i < parameters.length && fits; i++) {
                fits = parameters[i] == null ? !types[i + 2].isPrimitive()
                        : MethodType.methodType(types[i + 2]).wrap().returnType().isInstance(parameters[i]);
            }
            if (fits) return c;
        }
        throw new IllegalStateException("No constructor of " + enumClass.getName() + " takes " + parameters.length + " such arguments");
    }

    /** The name of the static field holding this proxy, less "_PROXY", as the constant's name. */
    private String name(int ordinal) throws IllegalAccessException {
        for (Field f : owner.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == EnumProxy.class) {
                f.setAccessible(true);
                if (f.get(null) == this) return f.getName().replaceFirst("_PROXY$", "");
            }
        }
        return "EXTENSION_" + ordinal;
    }
}
