/*
 * Registers two commands that act on the calling player's own sailors around them, gives other
 * hostile mobs sailors and pirates as targets when they join a server level, and tags spawner mobs
 * in their persistent data. A sailor's kill then earns a reward set by the victim's type, unless
 * that tag or the zombified piglin type rules it out. Attacks on a boat are cancelled while a
 * sailor that owns it rides it. The tag written at spawn finalization is what the death handler
 * later reads, so both must use the same key.
 */
package com.garrilin;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.garrilin.ship.PirateCaptainEntity;
import com.garrilin.ship.PirateEntity;
import com.garrilin.ship.SailorEntity;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Crew commands, hostile targeting of sailors and pirates, kill rewards
 * and protection of boats that sailors own.
 */
@EventBusSubscriber(modid = "garrilin")
public final class SailorOrders {
    private SailorOrders() {
    }

    /**
     * Blocks added on every side of the player's bounding box, so the search box spans about 192
     * blocks plus the player's own size on each axis.
     */
    private static final double EARSHOT = 96.0;

    /**
     * {@code /pirate stop} makes the player's own sailors nearby stand
     * down; {@code /sailor track <1|2>} sets their track mode.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        var pirate = Commands.literal("pirate")
            .then(Commands.literal("stop").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                int stood = 0;
                for (SailorEntity hand : player.level().getEntitiesOfClass(SailorEntity.class,
                    player.getBoundingBox().inflate(EARSHOT),
                    crew -> crew.isOwnedBy(player))) {
                    hand.standDown();
                    stood++;
                }
                // The message supplier is a lambda and needs an effectively final value, so the
                // loop count is copied first; the same count is the command's result.
                int told = stood;
                context.getSource().sendSuccess(
                    () -> Component.translatable("message.garrilin.pirate_stop", told),
                    false);
                return told;
            }));
        event.getDispatcher().register(pirate);

        event.getDispatcher().register(Commands.literal("sailor")
            .then(Commands.literal("track")
                .then(Commands.argument("mode", IntegerArgumentType.integer(1, 2)).executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // The argument accepts only 1 or 2, so the byte cast cannot overflow; the mode
                    // also picks the message key suffix, track_1 or track_2.
                    byte mode = (byte) IntegerArgumentType.getInteger(context, "mode");
                    int told = 0;
                    // Alternates between 0 and 1 for each successive sailor.
                    byte quarter = 0;
                    for (SailorEntity hand : player.level().getEntitiesOfClass(SailorEntity.class,
                        player.getBoundingBox().inflate(EARSHOT),
                        crew -> crew.isOwnedBy(player))) {
                        // With three sailors found, they receive quarters 0, 1, 0 in the order the
                        // entity search returns them, so which sailor gets which quarter is not
                        // fixed between runs.
                        hand.setTrack(mode, quarter);
                        quarter = (byte) (1 - quarter);
                        told++;
                    }
                    int hands = told;
                    context.getSource().sendSuccess(
                        () -> Component.translatable("message.garrilin.sailor_track_" + mode, hands),
                        false);
                    return told;
                }))));
    }

    /** Hostile mobs other than sailors and pirates also target sailors and pirates. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Target goals are only added on the server, where mob AI runs.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof Mob mob && mob instanceof Enemy) {
            // Sailors and pirates themselves get no extra targets.
            if (mob instanceof SailorEntity || mob instanceof PirateEntity) {
                return;
            }
            // Both goals share priority 3 with the true flag, which requires the target to be
            // visible; the mob picks whichever goal finds a target first at that priority.
            mob.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(mob, SailorEntity.class, true));
            mob.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(mob, PirateEntity.class, true));
        }
    }

    /** Marks mobs that come from a spawner so killing them earns nothing. */
    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // Either test alone marks the mob: a SPAWNER spawn reason, or any spawner reference on the
        // event even with another reason.
        boolean farmed = event.getSpawnType() == EntitySpawnReason.SPAWNER || event.getSpawner() != null;
        if (farmed) {
            // Persistent data is saved with the entity, so the mark still applies after the mob is
            // unloaded and loaded again.
            event.getEntity().getPersistentData().putBoolean(FROM_A_SPAWNER, true);
        }
    }

    /**
     * The key shared by the spawn handler that writes the mark and the death handler that reads
     * it.
     */
    private static final String FROM_A_SPAWNER = "garrilin_farmed";

    /** Credits a sailor when it kills a pirate, a pirate captain or another hostile. */
    @SubscribeEvent
    public static void onSomethingDied(LivingDeathEvent event) {
        // Only deaths whose causing entity is a sailor are credited; deaths caused by players or
        // other mobs stop here.
        if (!(event.getSource().getEntity() instanceof SailorEntity hand)) {
            return;
        }
        LivingEntity dead = event.getEntity();
        // Spawner mobs and zombified piglins earn nothing.
        if (dead.getPersistentData().getBooleanOr(FROM_A_SPAWNER, false)
            || dead.getType() == EntityTypes.ZOMBIFIED_PIGLIN) {
            return;
        }
        int worth;
        // The checks run from the largest reward down, so a captain that is also a PirateEntity
        // still earns 50 rather than 10; a victim that is neither a pirate nor an Enemy earns
        // nothing and logAKill is not called.
        if (dead instanceof PirateCaptainEntity) {
            worth = 50;
        } else if (dead instanceof PirateEntity) {
            worth = 10;
        } else if (dead instanceof Enemy) {
            worth = 1;
        } else {
            return;
        }
        hand.logAKill(worth);
    }

    /** Cancels attacks on a boat carrying a sailor that owns it. */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getTarget() instanceof Boat boat)) {
            return;
        }
        // One owning sailor among the passengers is enough; a sailor riding a boat it does not own
        // protects nothing.
        for (Entity rider : boat.getPassengers()) {
            if (rider instanceof SailorEntity hand && hand.owns(boat)) {
                event.setCanceled(true);
                return;
            }
        }
    }
}
