// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the partial tick of the frame being drawn and the ticks since the last frame.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class Timer implements DeltaTracker {
        private float partialTick = 1.0F;
        private float deltaTicks = 1.0F;

        public void set(float partialTick, float deltaTicks) {
            this.partialTick = partialTick;
            this.deltaTicks = deltaTicks;
        }

        @Override public float getGameTimeDeltaTicks() { return deltaTicks; }

        /**
         * runsNormally is ignored here, unlike the game's timer.
         */
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
    }
}
