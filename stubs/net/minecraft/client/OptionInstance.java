// Stand-in for Minecraft's net.minecraft.client.OptionInstance: one settable option value.
package net.minecraft.client;

/**
 * Has no set(), so the value stays as constructed; Minecraft's OptionInstance can be set.
 */
public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public T get() { return value; }

    @Override public String toString() { return key + "=" + value; }
}
