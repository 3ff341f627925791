package com.garrilin.client;

import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipGeometry;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

/** A {@link SingleQuadParticle} that can be attached to a ship and move with her.
 *
 *  While attached, the particle keeps a position and a drift in the ship's own frame; each tick
 *  the drift is added to the position and slowed by friction, and the world position is placed
 *  from the ship's render position and yaw. If the ship is removed or leaves the level, the drift
 *  is turned into world velocity and the particle continues as a normal one. */
public abstract class RidingParticle extends SingleQuadParticle {
    /** The ship it rides, or {@code null} when it moves on its own. */
    private PirateShipEntity ship;
    /** Position in the ship's frame. */
    private Vec3 local = Vec3.ZERO;
    /** Per-tick movement in the ship's frame. */
    private Vec3 localDrift = Vec3.ZERO;

    protected RidingParticle(ClientLevel level, double x, double y, double z,
                             double vx, double vy, double vz, TextureAtlasSprite sprite) {
        super(level, x, y, z, vx, vy, vz, sprite);
        // use the given velocity exactly, without the base class's randomisation
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
    }

    /** Attach it to a ship at a position in her frame, drifting in her frame. */
    final void ride(PirateShipEntity ship, Vec3 local, Vec3 drift) {
        this.ship = ship;
        this.local = local;
        this.localDrift = drift;
        // Placing right away, with old and new positions equal, keeps the first frame from drawing
        // a streak from the spawn point.
        place(1f);
    }

    /** Add upward drift — in the ship's frame while attached, otherwise to {@link #yd}. */
    protected final void rise(double up) {
        // While attached, yd is ignored and is only overwritten by letGo, so upward drift has to
        // go into the ship's frame.
        if (ship != null) localDrift = localDrift.add(0, up, 0);
        else yd += up;
    }

    private void place(float partialTick) {
        // Only valid while a ship is set; callers check this before calling.
        Vec3 at = ship.renderPos(partialTick).add(ShipGeometry.toWorldOffset(local, ship.renderYaw(partialTick)));
        setPos(at.x, at.y, at.z);
        // Matching the old position to the new one stops the base class from interpolating;
        // extract repositions the particle every frame instead.
        xo = x;
        yo = y;
        zo = z;
    }

    /** Detach from the ship, carrying the drift over as world velocity. */
    private void letGo() {
        if (ship != null) {
            // Uses the ship's current yaw, not the render yaw, so the velocity matches her heading
            // on the tick she is lost.
            Vec3 v = ShipGeometry.toWorldOffset(localDrift, ship.getYRot());
            xd = v.x;
            yd = v.y;
            zd = v.z;
        }
        ship = null;
    }

    @Override
    public void tick() {
        if (ship == null) {
            super.tick();
            return;
        }
        if (ship.isRemoved() || ship.level() != level) {
            letGo();
            super.tick();
            return;
        }
        // This takes over the base tick's bookkeeping (old position, age, lifetime) because the
        // base movement would use world velocity.
        xo = x;
        yo = y;
        zo = z;
        // Post-increment, so a lifetime of 20 gives 21 attached ticks, the same check the base
        // tick makes.
        if (age++ >= lifetime) {
            remove();
            return;
        }
        local = local.add(localDrift);
        // slow the drift the same way a free particle's velocity is slowed
        localDrift = localDrift.scale(friction);
        place(1f);
    }

    @Override
    public void extract(QuadParticleRenderState layer, Camera camera, float partialTick) {
        // Re-placed each frame at the partial tick so the particle follows the ship smoothly
        // between ticks.
        if (ship != null) place(partialTick);
        super.extract(layer, camera, partialTick);
    }
}
