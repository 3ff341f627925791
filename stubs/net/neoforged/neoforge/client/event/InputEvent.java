// Stand-in for NeoForge's net.neoforged.neoforge.client.event.InputEvent: key presses and the attack/use/pick clicks of key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key;
        private final int action;

        /**
         * Drops scanCode and modifiers, which NeoForge's Key event keeps and exposes through
         * getters.
         */
        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.action = action;
        }

        public int getKey() { return key; }

        /** 0 release, 1 press, 2 repeat. */
        public int getAction() { return action; }
    }

    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final boolean attack;
        private final boolean useItem;
        private boolean swingHand = true;

        /**
         * Ignores button, keyMapping, hand and pickBlock, while NeoForge's event exposes each of
         * them.
         */
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand, boolean attack,
                                              boolean useItem, boolean pickBlock) {
            this.attack = attack;
            this.useItem = useItem;
        }

        public boolean isAttack() { return attack; }

        public boolean isUseItem() { return useItem; }

        public void setSwingHand(boolean value) { swingHand = value; }

        public boolean shouldSwingHand() { return swingHand; }
    }
}
