// Stand-in for Minecraft's net.minecraft.client.Options: the key mappings (vanilla ones and those the mods register) and the options the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.KEY_W, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.KEY_A, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.KEY_S, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.KEY_D, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.KEY_SPACE, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.KEY_LCONTROL, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.KEY_E, KeyMapping.Category.INVENTORY);
    public final KeyMapping keyDrop = new KeyMapping("key.drop", InputConstants.KEY_Q, KeyMapping.Category.INVENTORY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final List<KeyMapping.Category> categories = new ArrayList<>();
    public boolean pauseOnLostFocus = true;
    public boolean hideGui;
    private final OptionInstance<Boolean> bobView = new OptionInstance<>("bobView", true);
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>("textBackgroundOpacity", 0.5);
    private final OptionInstance<Integer> fov = new OptionInstance<>("fov", 70);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options() {
        for (int i = 0; i < 9; i++) {
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.KEY_1 + i, KeyMapping.Category.INVENTORY);
        }
        keyMappings.addAll(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint, keyInventory, keyDrop,
                keyAttack, keyUse));
        keyMappings.addAll(List.of(keyHotbarSlots));
        categories.addAll(List.of(KeyMapping.Category.MOVEMENT, KeyMapping.Category.GAMEPLAY, KeyMapping.Category.INVENTORY,
                KeyMapping.Category.MISC));
    }

    public OptionInstance<Boolean> bobView() { return bobView; }

    public OptionInstance<Integer> fov() { return fov; }

    /**
     * The fallback is ignored, so this always returns the text background opacity option, unlike
     * Minecraft, which returns the fallback when the background is set for chat only.
     */
    public float getBackgroundOpacity(float fallback) {
        return textBackgroundOpacity.get().floatValue();
    }

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType type) { this.cameraType = type; }
}
