package com.garrilin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A muzzle-loaded gun: the pirate musket or the pistol. Whether it is loaded and how far its
 * reload drill has got are stored on the item stack.
 *
 * <p>Who hears a shot, by distance to it:
 * <ul>
 *   <li>beyond {@value #HEARD_RANGE}: silence.</li>
 *   <li>within {@value #HEARD_RANGE}: a distant, dull report.</li>
 *   <li>within {@value #CLOSE_RANGE}: the sharp close report, much louder.</li>
 * </ul>
 *
 * <p>A shot spawns a musket ball, a brief muzzle light, and powder smoke at the muzzle and pan.
 */
public class FirearmItem extends Item {

    /** The close-report threshold: within this many blocks the shot reports loud and sharp. */
    public static final double CLOSE_RANGE = 70.0;

    /** The heard threshold: within this many blocks the ear finds you at all. */
    public static final double HEARD_RANGE = 700.0;

    private static final float CLOSE_VOLUME = 4.0F;

    private static final float FAR_VOLUME = 1.4F;

    private final int reloadTicks;

    public FirearmItem(int reloadTicks, Properties properties) {
        super(properties);
        this.reloadTicks = reloadTicks;
    }

    public static boolean isFirearm(ItemStack stack) {
        return stack.getItem() instanceof FirearmItem;
    }

    /**
     * Fires the player's loaded gun, server-side. The musket refuses to fire while sprinting.
     * {@code thirdPerson} moves the flash and smoke to the third-person model; pistols also take
     * the client's field-of-view scale for the aimed sight correction.
     *
     * @return {@code true} if a shot was fired
     */
    public static boolean fire(ServerPlayer shooter, boolean aimed, boolean thirdPerson, float fovScale) {
        ItemStack stack = shooter.getMainHandItem();
        if (!(stack.getItem() instanceof FirearmItem)) return false;
        // A gun on cooldown refuses to fire.
        if (shooter.getCooldowns().isOnCooldown(stack)) return false;
        boolean musket = stack.is(GarriLinMod.PIRATE_MUSKET.get());
        // The musket also refuses while sprinting; the pistol checks only that it is loaded.
        if (musket && (shooter.isSprinting() || !isLoaded(stack))) return false;
        if (!musket && !isLoaded(stack)) return false;
        // The gun is marked empty before the report and projectile, so the shot uses up the load
        // whatever happens after.
        setLoaded(stack, false);
        report(shooter);
        if (musket) loose(shooter, aimed, thirdPerson);
        else loosePistol(shooter, aimed, thirdPerson, fovScale);
        return true;
    }

    /** Ammunition state is stored on the item, so a drill in progress survives re-equipping it.
     * A stack without the component counts as loaded. */
    public static boolean isLoaded(ItemStack stack) {
        // Only an explicit false marks the gun empty; a missing component reads as loaded.
        return stack.getOrDefault(GarriLinMod.GUN_LOADED.get(), true);
    }

    public static void setLoaded(ItemStack stack, boolean loaded) {
        stack.set(GarriLinMod.GUN_LOADED.get(), loaded);
    }

    public static int loadTicks(ItemStack stack) {
        // Capped at DRILL_TICKS - 1 (83) so a resumed drill always runs at least one more tick,
        // and that tick is where the ball gets taken.
        return Math.min(stack.getOrDefault(GarriLinMod.GUN_LOAD_TICKS.get(), 0), FirearmItem.DRILL_TICKS - 1);
    }

    public static void setLoadTicks(ItemStack stack, int ticks) {
        stack.set(GarriLinMod.GUN_LOAD_TICKS.get(), ticks);
    }

    public static final int DRILL_TICKS = 84;

    /**
     * Changes to the stack's components during the drill do not replay the equip animation; only a slot
     * change or a different item does.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack,
                                               boolean slotChanged) {
        return slotChanged || oldStack.getItem() != newStack.getItem();
    }

    public static void beginReload(ServerPlayer soldier) {
        ItemStack stack = soldier.getMainHandItem();
        if (!FirearmItem.isFirearm(stack) || isLoaded(stack)) return;
        // Sprinting or having no ball means no drill is queued; the check here does not take a
        // ball, that happens when the drill completes.
        if (!soldier.isSprinting() && hasBall(soldier)) Drill.begin(soldier, stack);
    }

    public static boolean hasBall(Player soldier) {
        return soldier.getAbilities().instabuild
                || soldier.getInventory().hasAnyMatching(s -> s.is(GarriLinMod.MUSKET_BALL.get()));
    }

    private static boolean takeBall(ServerPlayer soldier) {
        // Players whose ability flag is set (the same one hasBall checks) load without spending a
        // ball.
        if (soldier.getAbilities().instabuild) return true;
        Inventory inv = soldier.getInventory();
        // The first matching slot found is the one that loses a ball.
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            ItemStack held = inv.getItem(slot);
            if (held.is(GarriLinMod.MUSKET_BALL.get())) {
                held.shrink(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Advances everyone's drill, one tick at a time.
     */
    @EventBusSubscriber(modid = "garrilin")
    public static final class Drill {

        private static final class Loading {
            final ServerPlayer soldier;
            final ItemStack stack;
            int done;

            Loading(ServerPlayer soldier, ItemStack stack, int done) {
                this.soldier = soldier;
                this.stack = stack;
                this.done = done;
            }
        }

        private static final List<Loading> QUEUE = new ArrayList<>();

        static void begin(ServerPlayer soldier, ItemStack stack) {
            // Starting again drops any earlier entry for this player, so two entries never advance
            // the same stack twice in one tick.
            QUEUE.removeIf(l -> l.soldier == soldier); // one drill per soldier
            // Resumes from the tick count saved on the stack instead of starting over.
            QUEUE.add(new Loading(soldier, stack, loadTicks(stack)));
        }

        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            if (QUEUE.isEmpty()) return;
            // Returning true drops the entry; every exit path that ends or abandons the drill
            // returns true.
            QUEUE.removeIf(loading -> {
                ServerPlayer soldier = loading.soldier;
                // Progress is kept in the stack's components; the drill only continues while this exact
                // stack stays in the main hand of a player still in the world.
                boolean stillDrawn = !soldier.isRemoved() && soldier.getMainHandItem() == loading.stack;
                // Identity comparison: a different stack of the same gun does not continue this
                // drill.
                if (!stillDrawn) return true;
                // Sprinting stops the drill; progress so far stays on the stack and no ball has
                // been used yet.
                if (soldier.isSprinting()) return true;
                // The counter reaches DRILL_TICKS after the last checkpoint; DRILL_TICKS is 84, so
                // a drill started from 0 loads on its 84th advancing tick.
                if (++loading.done >= DRILL_TICKS) {
                    if (takeBall(soldier)) {
                        setLoaded(loading.stack, true);
                        // The tick counter is cleared so the next reload starts from zero.
                        loading.stack.remove(GarriLinMod.GUN_LOAD_TICKS.get());
                    } else {
                        // With no ball left, progress is parked one tick short of done, so the
                        // next drill finishes on its first tick once a ball is found.
                        setLoadTicks(loading.stack, DRILL_TICKS - 1);
                    }
                    return true;
                }
                // Saving each tick means a drill cut short by swapping, sprinting or leaving
                // resumes where it stopped.
                setLoadTicks(loading.stack, loading.done); // checkpoint every tick
                return false;
            });
        }
    }

    /** A short-lived light block at the muzzle, removed again once its time is up. */
    @EventBusSubscriber(modid = "garrilin")
    public static final class Flash {
        private static final int FLASH_TICKS = 1;
        private static final int FLASH_LEVEL = 7;

        private record Lit(ServerLevel level, BlockPos pos, long until) {}

        private static final List<Lit> LIT = new ArrayList<>();

        static void at(ServerLevel level, Vec3 muzzle, Vec3 eye, Vec3 look) {
            at(level, muzzle, eye, look, FLASH_LEVEL);
        }

        static void at(ServerLevel level, Vec3 muzzle, Vec3 eye, Vec3 look, int brightness) {
            // Falls back to a point 1.2 blocks along the look from the eye when the muzzle block
            // is occupied; gives up if that is occupied too.
            BlockPos pos = BlockPos.containing(muzzle);
            if (!level.getBlockState(pos).isAir()) {
                pos = BlockPos.containing(eye.add(look.scale(1.2)));
                if (!level.getBlockState(pos).isAir()) return; // no room for a flash here
            }
            level.setBlock(pos, Blocks.LIGHT.defaultBlockState()
                    .setValue(LightBlock.LEVEL, Math.min(Math.max(brightness, 1), 15)), 3);
            // With FLASH_TICKS at 1, the light is removed on the first end-of-tick at or after the
            // next game tick.
            LIT.add(new Lit(level, pos, level.getGameTime() + FLASH_TICKS));
        }

        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            if (LIT.isEmpty()) return;
            LIT.removeIf(lit -> {
                if (lit.level().getGameTime() < lit.until()) return false;
                // Only a light block is cleared, so a block placed there in the meantime is left
                // alone.
                if (lit.level().getBlockState(lit.pos()).is(Blocks.LIGHT)) {
                    lit.level().setBlock(lit.pos(), Blocks.AIR.defaultBlockState(), 3);
                }
                return true;
            });
        }
    }

    /**
     * Sends the discharge one way or another, by distance to the shot: within {@link #CLOSE_RANGE}
     * hears the sharp close report, within {@link #HEARD_RANGE} the dull one, beyond it silence.
     * Each report packet is sent {@value #REPORT_STACK} times.
     */
    private static void report(ServerPlayer shooter) {
        ServerLevel level = shooter.level();
        Vec3 at = shooter.getEyePosition();
        // one seed and one pitch per shot, shared by every listener and every copy of the report
        long seed = level.getRandom().nextLong();
        float pitch = 0.97F + level.getRandom().nextFloat() * 0.06F;
        for (ServerPlayer player : level.players()) {
            double distSqr = player.distanceToSqr(at);
            // Squared distances avoid a square root: 700 squared is 490000 and 70 squared is 4900.
            if (distSqr > HEARD_RANGE * HEARD_RANGE) continue;
            boolean near = distSqr <= CLOSE_RANGE * CLOSE_RANGE;
            SoundEvent sound = near ? GarriLinMod.GUN_FIRE_CLOSE.get() : GarriLinMod.GUN_FIRE.get();
            ClientboundSoundPacket packet = new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                    SoundSource.PLAYERS, at.x, at.y, at.z,
                    near ? CLOSE_VOLUME : FAR_VOLUME, pitch, seed);
            // Every packet is sent REPORT_STACK times, currently 2, to the same player.
            for (int i = 0; i < REPORT_STACK; i++) player.connection.send(packet);
        }
    }

    // Sight angles used to tilt the aimed pistol shot.
    private static final double PISTOL_SIGHT_DROP_VM = 0.0331;
    private static final double MUSKET_SIGHT_GAP_VM = 0.0075;

    private static final int REPORT_STACK = 2;

    private static void loosePistol(ServerPlayer shooter, boolean aimed, boolean thirdPerson, float fovScale) {
        Level level = shooter.level();
        Vec3 eye = shooter.getEyePosition();
        Vec3 look = shooter.getLookAngle();
        Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
        // Looking straight up or down gives a near-zero cross product; +X stands in for the right
        // vector.
        right = right.lengthSqr() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : right.normalize();
        Vec3 camUp = right.cross(look);

        // The FOV scale comes from the client; non-finite values become 1.0 and the rest are
        // clamped to 0.5 to 3.0.
        double scale = Float.isFinite(fovScale) ? Math.min(Math.max(fovScale, 0.5), 3.0) : 1.0;
        Vec3 shot = look;
        if (aimed && !thirdPerson) {
            // aimed in first person: tilt the shot down by the gap between the two sight angles
            double drop = scale * (Math.tan(PISTOL_SIGHT_DROP_VM) - Math.tan(MUSKET_SIGHT_GAP_VM));
            shot = look.add(camUp.scale(-drop)).normalize();
        }
        Vec3 muzzle = aimed
                ? eye.add(shot.scale(1.05))
                : eye.add(look.scale(1.35)).add(right.scale(0.24)).add(camUp.scale(-0.22));
        BlockHitResult wall = level.clip(
                new ClipContext(eye, muzzle, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, shooter));
        // A block between eye and muzzle pulls the spawn point 0.1 back from the hit along the
        // look.
        if (wall.getType() != HitResult.Type.MISS) muzzle = wall.getLocation().subtract(look.scale(0.1));
        EntityHitResult body = ProjectileUtil.getEntityHitResult(level, shooter, eye, muzzle,
                shooter.getBoundingBox().expandTowards(look.scale(1.8)).inflate(1.0),
                e -> e != shooter && e.isAlive() && e.isPickable());
        // An entity near the line of fire moves the spawn point to 0.2 ahead of the eye, so the
        // ball cannot start beyond it.
        if (body != null) muzzle = eye.add(look.scale(0.2));

        MusketBallEntity ball = new MusketBallEntity(level, shooter);
        // The pistol sets its own damage and range; the musket ball keeps the entity's defaults.
        ball.setDamage(8.0F, 12.0F);
        ball.setRange(200.0);
        ball.setPos(muzzle.x, muzzle.y, muzzle.z);
        // The aimed pistol shot flies along the tilted heading, while the hip shot flies straight
        // along the look.
        ball.shoot(shot.x, shot.y, shot.z, MusketBallEntity.MUZZLE_VELOCITY, 0.5F);
        level.addFreshEntity(ball);

        if (level instanceof ServerLevel sl) {
            Vec3 vent = thirdPerson
                    ? eye.add(look.scale(1.11)).add(right.scale(0.29)).add(camUp.scale(-0.12))
                    : aimed ? eye.add(shot.scale(0.85))
                    : eye.add(look.scale(1.12)).add(right.scale(0.22)).add(camUp.scale(-0.21));
            Flash.at(sl, vent, eye, look);
            Vec3 pan = thirdPerson
                    ? eye.add(look.scale(0.62)).add(right.scale(0.34)).add(camUp.scale(-0.13))
                    : aimed ? eye.add(shot.scale(0.32)).add(right.scale(0.04 * scale)).add(camUp.scale(-0.04 * scale))
                    : eye.add(look.scale(0.67)).add(right.scale(0.32)).add(camUp.scale(-0.22));
            powderSmoke(sl, vent, pan, shot);
        }
    }

    private static void loose(ServerPlayer shooter, boolean aimed, boolean thirdPerson) {
        Level level = shooter.level();
        Vec3 eye = shooter.getEyePosition();
        Vec3 look = shooter.getLookAngle();
        Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
        // Looking straight up or down leaves no horizontal right vector; fall back to +X.
        right = right.lengthSqr() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : right.normalize();
        Vec3 camUp = right.cross(look);
        // The muzzle sits ahead of the eye; a block in between pulls it back in front of that block.
        Vec3 muzzle = aimed
                ? eye.add(look.scale(2.3)).add(camUp.scale(-0.05))
                : eye.add(look.scale(3.3)).add(right.scale(0.25)).add(camUp.scale(-0.33));
        BlockHitResult wall = level.clip(
                new ClipContext(eye, muzzle, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, shooter));
        if (wall.getType() != HitResult.Type.MISS) {
            muzzle = wall.getLocation().subtract(look.scale(0.1));
        }
        // An entity between eye and muzzle moves the spawn point to just in front of the eye,
        // so the ball cannot start past it.
        EntityHitResult body = ProjectileUtil.getEntityHitResult(level, shooter, eye, muzzle,
                shooter.getBoundingBox().expandTowards(look.scale(3.5)).inflate(1.0),
                e -> e != shooter && e.isAlive() && e.isPickable());
        // Here the search box reaches 3.5 along the look, wider than the pistol's 1.8, to match
        // the longer musket muzzle offset.
        if (body != null) muzzle = eye.add(look.scale(0.2));
        MusketBallEntity ball = new MusketBallEntity(level, shooter);
        ball.setPos(muzzle.x, muzzle.y, muzzle.z);
        ball.shoot(look.x, look.y, look.z, MusketBallEntity.MUZZLE_VELOCITY, 0.5F);
        level.addFreshEntity(ball);
        if (level instanceof ServerLevel sl) {
            // Flash and smoke follow the third-person model, the aimed sight or the hip pose.
            Vec3 vent = thirdPerson
                    ? eye.add(look.scale(2.0)).add(right.scale(0.32)).add(camUp.scale(-0.09))
                    : aimed ? eye.add(look.scale(1.55)).add(camUp.scale(-0.035))
                    : eye.add(look.scale(2.2)).add(right.scale(0.17)).add(camUp.scale(-0.22));
            Flash.at(sl, vent, eye, look);
            // the priming pan, behind the muzzle
            Vec3 pan = thirdPerson
                    ? eye.add(look.scale(0.78)).add(right.scale(0.32)).add(camUp.scale(-0.1))
                    : aimed ? eye.add(look.scale(0.38)).add(right.scale(0.06)).add(camUp.scale(-0.07))
                    : eye.add(look.scale(1.38)).add(right.scale(0.31)).add(camUp.scale(-0.35));
            powderSmoke(sl, vent, pan, look);
        }
    }

    /**
     * Muzzle fire and a smoke jet along the heading, a looser cloud around the muzzle, and a
     * small plume rising from the pan.
     */
    private static void powderSmoke(ServerLevel level, Vec3 muzzle, Vec3 pan, Vec3 look) {
        RandomSource rand = level.getRandom();
        SimpleParticleType fire = GarriLinMod.MUSKET_FIRE.get();
        SimpleParticleType smoke = GarriLinMod.MUSKET_SMOKE.get();
        for (int i = 0; i < 4; i++) {
            // With count 0 the offsets are used as a direction and the last argument as a speed,
            // so each fire particle travels roughly along the heading.
            level.sendParticles(fire, muzzle.x, muzzle.y, muzzle.z, 0,
                    look.x + jitter(rand) * 0.6, look.y + jitter(rand) * 0.6,
                    look.z + jitter(rand) * 0.6, 0.12 + rand.nextDouble() * 0.1);
        }
        for (int i = 0; i < 10; i++) {
            // start slightly behind the muzzle
            double back = 0.03 + rand.nextDouble() * 0.1;
            // Each smoke puff starts 0.03 to 0.13 behind the muzzle along the heading, with a
            // small upward bias.
            level.sendParticles(smoke, muzzle.x - look.x * back, muzzle.y - look.y * back,
                    muzzle.z - look.z * back, 0, look.x + jitter(rand) * 0.35,
                    look.y + 0.04 + jitter(rand) * 0.35, look.z + jitter(rand) * 0.35,
                    0.15 + rand.nextDouble() * 0.1);
        }
        for (int i = 0; i < 6; i++) {
            level.sendParticles(smoke, muzzle.x + jitter(rand) * 0.3, muzzle.y + jitter(rand) * 0.3,
                    muzzle.z + jitter(rand) * 0.3, 0, look.x + jitter(rand) * 0.5,
                    look.y + 0.1 + jitter(rand) * 0.5, look.z + jitter(rand) * 0.5,
                    0.06 + rand.nextDouble() * 0.04);
        }
        for (int i = 0; i < 4; i++) {
            // The pan plume rises at about 0.25 upward and moves very slowly, between 0.016 and
            // 0.028.
            level.sendParticles(smoke, pan.x, pan.y, pan.z, 0, jitter(rand) * 0.5,
                    0.25 + jitter(rand) * 0.5, jitter(rand) * 0.5, 0.016 + rand.nextDouble() * 0.012);
        }
    }

    private static double jitter(RandomSource rand) {
        // Gives a value in -0.125 to 0.125, centred on zero.
        return (rand.nextDouble() - 0.5) * 0.25;
    }

}
