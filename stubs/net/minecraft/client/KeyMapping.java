// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key binding with a settable pressed state and a count of clicks to consume.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    // Weakly held: the mappings of an earlier client in the same process may go.
    private static final Set<KeyMapping> ALL = Collections.newSetFromMap(new WeakHashMap<>());
    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** Presses or releases every mapping bound to key; a press counts one click. */
    public static void set(InputConstants.Key key, boolean down) {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) {
                if (mapping.key == key) mapping.setDown(down);
            }
        }
    }

    public InputConstants.Key getKey() { return key; }

    public boolean isDown() { return isDown; }

    public void setDown(boolean down) {
        // The game counts a click in KeyMapping.click(key), and its setDown only sets the state;
        // here each rise from up to down counts one.
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    /** Presses and releases the key once. */
    public void click() {
        setDown(true);
        setDown(false);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    @Override
    public String toString() {
        return "KeyMapping{" + name + "=" + key + "}";
    }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
    }
}
