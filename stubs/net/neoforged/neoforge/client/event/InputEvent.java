// Stand-in for NeoForge's net.neoforged.neoforge.client.event.InputEvent: key presses and the attack/use/pick clicks of key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() { return key; }

        public int getScanCode() { return scanCode; }

        /** 0 release, 1 press, 2 repeat. */
        public int getAction() { return action; }

        public int getModifiers() { return modifiers; }
    }

    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private final boolean attack;
        private final boolean useItem;
        private final boolean pickBlock;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand, boolean attack,
                                              boolean useItem, boolean pickBlock) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
            this.attack = attack;
            this.useItem = useItem;
            this.pickBlock = pickBlock;
        }

        public boolean isAttack() { return attack; }

        public boolean isUseItem() { return useItem; }

        public boolean isPickBlock() { return pickBlock; }

        public void setSwingHand(boolean value) { swingHand = value; }

        public boolean shouldSwingHand() { return swingHand; }

        public InteractionHand getHand() { return hand; }

        public KeyMapping getKeyMapping() { return keyMapping; }

        public int getButton() { return button; }
    }
}
