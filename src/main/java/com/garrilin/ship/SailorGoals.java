package com.garrilin.ship;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.phys.Vec3;

/**
 * AI goals of a tamed sailor.
 */
final class SailorGoals {

    private SailorGoals() {}

    /**
     * While ordered to stay, the sailor keeps to its station instead of sitting.
     */
    static final class HoldTheStation extends Goal {

        private static final float TURN_ON_THE_SPOT = 3.0f;  // Degrees per tick

        private final SailorEntity hand;

        HoldTheStation(SailorEntity hand) {
            this.hand = hand;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Stays off while boarding or riding, so those orders take over from holding station.
            return this.hand.isTame() && this.hand.isOrderedToSit()
                    && !this.hand.isPassenger() && !this.hand.boarding();
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void start() {
            this.hand.getNavigation().stop();
            // The sit order is kept but the sitting pose is cleared, so the sailor stands at its
            // station.
            this.hand.setInSittingPose(false);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // Watch a living target and stay put; otherwise face the station and keep to it.
            LivingEntity quarry = this.hand.getTarget();
            // With a live target the sailor only looks at it and does not move back to its station
            // this tick.
            if (quarry != null && quarry.isAlive()) {
                this.hand.getLookControl().setLookAt(quarry, 30.0f, 30.0f);
                return;
            } else if (!this.hand.getLookControl().isLookingAtTarget()) {
                this.hand.faceStation(TURN_ON_THE_SPOT);
            }

            this.hand.backToStation();
        }
    }

    /**
     * Following the owner on land, onto the owner's ship and across its deck.
     */
    static final class FollowTheOwner extends Goal {

        // Stops following within HEEL, starts beyond SET_OFF.
        private static final double HEEL = 2.5;               // Blocks, horizontal
        private static final double SET_OFF = 4.0;            // Blocks, horizontal

        /** Beyond this the sailor teleports to the owner when on land. */
        private static final double LOST = 18.0;              // Blocks

        /** Within this the sailor boards the owner's ship. */
        private static final double BOARD_FROM = 20.0;        // Blocks

        private final SailorEntity hand;
        private LivingEntity officer;
        private int recalc;
        private int shipCheck;
        private boolean officerAfloat;
        private PirateShipEntity officerShip;

        FollowTheOwner(SailorEntity hand) {
            this.hand = hand;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity master = this.hand.getOwner();
            if (master == null || master.isSpectator() || this.hand.isOrderedToSit()
                    || this.hand.isPassenger() || this.hand.isLeashed() || this.hand.boarding() || this.hand.fighting()) {
                return false;
            }
            // Close enough already.
            if (this.hand.position().distanceToSqr(this.hand.followSpot(master)) < SET_OFF * SET_OFF) return false;
            this.officer = master;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Boarding is checked only when starting, so a goal already running carries on through
            // a boarding order.
            if (this.officer == null || this.hand.isOrderedToSit() || this.hand.isPassenger()
                    || this.hand.isLeashed() || this.hand.fighting()) return false;
            Vec3 spot = this.hand.followSpot(this.officer);
            return this.hand.position().distanceToSqr(spot) > HEEL * HEEL;
        }

        @Override
        public void start() {
            // The owner's ship is looked up afresh on the first tick, not taken from the last run.
            this.shipCheck = 0;
        }

        @Override
        public void stop() {
            this.officer = null;
            this.hand.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            this.hand.getLookControl().setLookAt(this.officer, 10.0f, this.hand.getMaxHeadXRot());

            // Look up the owner's ship every ten ticks.
            if (--this.shipCheck <= 0) {
                this.shipCheck = 10;
                this.officerShip = SailorShips.shipUnder(this.officer);
                this.officerAfloat = this.officerShip != null;
            }

            PirateShipEntity under = this.hand.shipUnderfoot();
            // When the owner is afloat, the sailor walks straight even on land, never pathfinding
            // towards a ship.
            boolean onPlanking = under != null || this.officerAfloat;

            // On another ship than the owner's: get off it first.
            if (under != null && under != this.officerShip && this.hand.overTheSide(under)) return;
            // Board the owner's ship when near enough.
            if (this.officerShip != null && under != this.officerShip
                    && SailorShips.shipUnder(this.officer) == this.officerShip
                    && this.hand.distanceToSqr(this.officerShip) < BOARD_FROM * BOARD_FROM) {
                this.hand.boardHerToFollow(this.officerShip);
                return;
            }

            // Too far behind on land: teleport to the owner if there is room.
            double far = this.hand.distanceTo(this.officer);
            Vec3 spot = this.hand.followSpot(this.officer);
            // Never teleports while the owner is on a ship, so the sailor cannot be dropped onto a
            // moving deck.
            if (far > LOST && this.officerShip == null && SailorShips.roomFor(this.hand, spot)) {
                this.hand.snapTo(spot.x, spot.y, spot.z, this.hand.getYRot(), this.hand.getXRot());
                this.hand.getNavigation().stop();
                return;
            }

            // On a deck, walk straight instead of pathfinding.
            if (onPlanking) {
                this.hand.getNavigation().stop();
                this.hand.walkTowards(spot, 1.0);
                return;
            }

            // On land, pathfind, recalculating every few ticks.
            if (--this.recalc <= 0) {
                // adjustedTickDelay scales the ten-tick interval to how often goals are ticked.
                this.recalc = this.adjustedTickDelay(10);
                this.hand.getNavigation().moveTo(spot.x, spot.y, spot.z, 1.0);
            }
        }
    }

    /**
     * Attacks whatever the owner last hit, or whatever last hit the owner.
     */
    static final class BackTheOfficer extends TargetGoal {

        /** The owner must be within this distance and in sight. */
        private static final double EARSHOT = 24.0;
        private final SailorEntity hand;
        private LivingEntity quarry;
        private boolean officerStruckFirst;
        /** Timestamps of the last blows already answered. */
        private int struckStamp;
        private int struckByStamp;

        BackTheOfficer(SailorEntity hand) {
            // The false argument means targets need not be visible to the sailor.
            super(hand, false);
            this.hand = hand;
            this.setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            if (!this.hand.isTame()) return false;
            LivingEntity master = this.hand.getOwner();
            // Only an owner within EARSHOT and in the sailor's sight calls it to fight.
            if (master == null || this.hand.distanceToSqr(master) > EARSHOT * EARSHOT
                    || !this.hand.hasLineOfSight(master)) return false;

            // The owner's own victim takes precedence over the owner's attacker.
            LivingEntity struck = master.getLastHurtMob();
            // Comparing against the stored timestamp means each blow is answered once; the same
            // blow later cannot restart the goal.
            if (struck != null && struck.isAlive() && master.getLastHurtMobTimestamp() != this.struckStamp
                    && this.hand.canAttack(struck)) {
                this.quarry = struck;
                this.officerStruckFirst = true;
                return true;
            }

            LivingEntity striker = master.getLastHurtByMob();
            // If the owner's own victim cannot be attacked, the owner's attacker is tried instead.
            if (striker != null && striker.isAlive() && master.getLastHurtByMobTimestamp() != this.struckByStamp
                    && this.hand.canAttack(striker)) {
                this.quarry = striker;
                this.officerStruckFirst = false;
                return true;
            }
            return false;
        }

        @Override
        public void start() {
            this.hand.setTarget(this.quarry);
            LivingEntity master = this.hand.getOwner();
            if (master != null) {
                // Only the timestamp of the blow chosen is recorded; the other stays unanswered
                // for a later check.
                if (this.officerStruckFirst) this.struckStamp = master.getLastHurtMobTimestamp();
                else this.struckByStamp = master.getLastHurtByMobTimestamp();
            }
            super.start();
        }
    }

    /**
     * While riding the owner's boat, the sailor keeps still and looks at the owner.
     */
    static final class SailAfterOwner extends Goal {

        private final SailorEntity hand;

        SailAfterOwner(SailorEntity hand) {
            this.hand = hand;
            // Holding move and jump keeps walking goals off while seated.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Only a boat the sailor owns holds it still; other vehicles leave the goal off.
            return this.hand.getVehicle() instanceof Boat boat && this.hand.owns(boat);
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void start() {
            this.hand.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity master = this.hand.getOwner();
            if (master != null) {
                this.hand.getLookControl().setLookAt(master, 10.0f, this.hand.getMaxHeadXRot());
            }
        }
    }
}
