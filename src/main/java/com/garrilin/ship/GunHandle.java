package com.garrilin.ship;

import com.garrilin.CannonBlock;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A gun a player can man: the block cannon ashore or a cannon station aboard. The crew poses,
 * the aim ribbon and the gun keys read either one through this.
 */
public interface GunHandle {

    /** The elevation as laid, without the loading animation. */
    float laidPitch();

    /** Whoever holds the gun, or {@code null}. */
    @Nullable
    UUID gunner();

    /** Ticks since the shot while the barrel runs out, -1 at rest. */
    int recoilTime();

    boolean runningOut();

    /** How far the gun has slid back, at the partial tick. */
    float recoil(float partial);

    boolean loading();

    /** The flank the loading crew stands on: +1 or -1, 0 when unset. */
    int crewSide();

    /** How hard the gun is being trained and elevated, -1 to 1, for the gauges and poses. */
    float heaveTrain();

    float heaveLift();

    int stageKind(int stage);

    /** The current stage of the loading drill, -1 when not loading. */
    int loadStage();

    float stageProgress(float partial);

    /** Where the gun stands, in world space, at the tick. */
    Vec3 origin();

    /** The gun's flat heading in world space, a unit vector. */
    Vec3 aim(float partial);

    /** Where the crew can stand around it. */
    CannonGeometry.Footing footing();

    float gunYaw(float partial);

    /** The elevation as drawn, loading animation included. */
    float gunPitch(float partial);

    boolean isLoaded();

    /** Sends the gunner's held keys to the server. */
    void sendKeys(byte keys);

    /**
     * With no gunner, no player is the gunner.
     */
    default boolean isGunner(Player player) {
        UUID id = gunner();
        return id != null && id.equals(player.getUUID());
    }

    /** Where the gun stands at the partial tick; a gun that never moves stands at its origin. */
    default Vec3 origin(float partial) {
        // Guns that move override this to give the position between ticks.
        return origin();
    }

    /** The motion of whatever carries the gun, added to the shot. Nothing carries a gun ashore. */
    default Vec3 carried() {
        // A cannon aboard returns the motion of what carries it, so the shot takes on that motion.
        return Vec3.ZERO;
    }

    /** The bore's direction as drawn: the heading at the partial tick, tilted by the drawn elevation. */
    default Vec3 aimDrawn(float partial) {
        // The drawn elevation includes the loading animation, so while loading this differs from
        // the laid bore.
        return CannonGeometry.boreAxis(aim(partial), gunPitch(partial));
    }

    /** Where a shot fired now would leave the muzzle, and how fast, as the gun is drawn. */
    default CannonBlock.Launch launch(float partial) {
        // Built from the drawn position and elevation, so the aim ribbon matches the gun on
        // screen.
        return CannonBlock.launchFrom(origin(partial), aim(partial), gunPitch(partial), carried());
    }

    /** Squared distance from the player to where the gun stands. */
    default double distanceSqrFrom(Player player) {
        // Measured from the tick position, not the one between ticks.
        return player.position().distanceToSqr(origin());
    }
}
