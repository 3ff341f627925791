package com.garrilin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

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
        return stack.m_41720_() instanceof FirearmItem;
    }

    /**
     * Fires the player's loaded gun, server-side. The musket refuses to fire while sprinting.
     * {@code thirdPerson} moves the flash and smoke to the third-person model; pistols also take
     * the client's field-of-view scale for the aimed sight correction.
     *
     * @return {@code true} if a shot was fired
     */
    public static boolean fire(ServerPlayer shooter, boolean aimed, boolean thirdPerson, float fovScale) {
        ItemStack stack = shooter.m_21205_();
        if (!(stack.m_41720_() instanceof FirearmItem)) return false;
        // A gun on cooldown refuses to fire.
        if (shooter.m_36335_().m_41519_(stack.m_41720_())) return false;
        boolean musket = stack.m_150930_(GarriLinMod.PIRATE_MUSKET.get());
        // The musket also refuses while sprinting; the pistol checks only that it is loaded.
        if (musket && (shooter.m_20142_() || !isLoaded(stack))) return false;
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
     * A stack without the tag counts as loaded. */
    public static boolean isLoaded(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Only an explicit false marks the gun empty; a missing tag or a missing key both read as
        // loaded.
        return tag == null || !tag.m_128441_("Loaded") || tag.m_128471_("Loaded");
    }

    public static void setLoaded(ItemStack stack, boolean loaded) {
        stack.m_41784_().m_128379_("Loaded", loaded);
    }

    public static int loadTicks(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Capped at DRILL_TICKS - 1 (83) so a resumed drill always runs at least one more tick,
        // and that tick is where the ball gets taken.
        return tag == null ? 0 : Math.min(tag.m_128451_("LoadTicks"), FirearmItem.DRILL_TICKS - 1);
    }

    public static void setLoadTicks(ItemStack stack, int ticks) {
        stack.m_41784_().m_128405_("LoadTicks", ticks);
    }

    public static final int DRILL_TICKS = 84;

    /**
     * Changes to the stack's tag during the drill do not replay the equip animation; only a slot
     * change or a different item does.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack,
                                               boolean slotChanged) {
        // Tag updates during the drill must not replay the equip animation; only a slot change
        // or a different item does.
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    public static void beginReload(ServerPlayer soldier) {
        ItemStack stack = soldier.m_21205_();
        if (!FirearmItem.isFirearm(stack) || isLoaded(stack)) return;
        // Sprinting or having no ball means no drill is queued; the check here does not take a
        // ball, that happens when the drill completes.
        if (!soldier.m_20142_() && hasBall(soldier)) Drill.begin(soldier, stack);
    }

    public static boolean hasBall(Player soldier) {
        return soldier.m_150110_().f_35937_
                || soldier.m_150109_().m_216874_(s -> s.m_150930_(GarriLinMod.MUSKET_BALL.get()));
    }

    private static boolean takeBall(ServerPlayer soldier) {
        // Players whose ability flag is set (the same one hasBall checks) load without spending a
        // ball.
        if (soldier.m_150110_().f_35937_) return true;
        Inventory inv = soldier.m_150109_();
        // The first matching slot found is the one that loses a ball.
        for (int slot = 0; slot < inv.m_6643_(); slot++) {
            ItemStack held = inv.m_8020_(slot);
            if (held.m_150930_(GarriLinMod.MUSKET_BALL.get())) {
                held.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Advances everyone's drill, one tick at a time.
     */
    @Mod.EventBusSubscriber(modid = "garrilin")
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
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            if (event.phase != TickEvent.Phase.END || QUEUE.isEmpty()) return;
            // Returning true drops the entry; every exit path that ends or abandons the drill
            // returns true.
            QUEUE.removeIf(loading -> {
                ServerPlayer soldier = loading.soldier;
                // Progress is kept in the stack's tag; the drill only continues while this exact
                // stack stays in the main hand of a player still in the world.
                boolean stillDrawn = !soldier.m_213877_() && soldier.m_21205_() == loading.stack;
                // Identity comparison: a different stack of the same gun does not continue this
                // drill.
                if (!stillDrawn) return true;
                // Sprinting stops the drill; progress so far stays on the stack and no ball has
                // been used yet.
                if (soldier.m_20142_()) return true;
                // The counter reaches DRILL_TICKS after the last checkpoint; DRILL_TICKS is 84, so
                // a drill started from 0 loads on its 84th advancing tick.
                if (++loading.done >= DRILL_TICKS) {
                    if (takeBall(soldier)) {
                        setLoaded(loading.stack, true);
                        // The tick counter is cleared so the next reload starts from zero.
                        loading.stack.m_41784_().m_128473_("LoadTicks");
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
    @Mod.EventBusSubscriber(modid = "garrilin")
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
            BlockPos pos = BlockPos.m_274446_(muzzle);
            if (!level.m_8055_(pos).m_60795_()) {
                pos = BlockPos.m_274446_(eye.m_82549_(look.m_82490_(1.2)));
                if (!level.m_8055_(pos).m_60795_()) return; // no room for a flash here
            }
            level.m_7731_(pos, Blocks.f_152480_.m_49966_()
                    .m_61124_(LightBlock.f_153657_, Math.min(Math.max(brightness, 1), 15)), 3);
            // With FLASH_TICKS at 1, the light is removed on the first end-of-tick at or after the
            // next game tick.
            LIT.add(new Lit(level, pos, level.m_46467_() + FLASH_TICKS));
        }

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            if (event.phase != TickEvent.Phase.END || LIT.isEmpty()) return;
            LIT.removeIf(lit -> {
                if (lit.level().m_46467_() < lit.until()) return false;
                // Only a light block is cleared, so a block placed there in the meantime is left
                // alone.
                if (lit.level().m_8055_(lit.pos()).m_60713_(Blocks.f_152480_)) {
                    lit.level().m_7731_(lit.pos(), Blocks.f_50016_.m_49966_(), 3);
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
        if (!(shooter.m_9236_() instanceof ServerLevel level)) return;
        Vec3 at = shooter.m_146892_();
        // one seed and one pitch per shot, shared by every listener and every copy of the report
        long seed = level.m_213780_().m_188505_();
        float pitch = 0.97F + level.m_213780_().m_188501_() * 0.06F;
        for (ServerPlayer player : level.m_6907_()) {
            double distSqr = player.m_20238_(at);
            // Squared distances avoid a square root: 700 squared is 490000 and 70 squared is 4900.
            if (distSqr > HEARD_RANGE * HEARD_RANGE) continue;
            boolean near = distSqr <= CLOSE_RANGE * CLOSE_RANGE;
            SoundEvent sound = near ? GarriLinMod.GUN_FIRE_CLOSE.get() : GarriLinMod.GUN_FIRE.get();
            ClientboundSoundPacket packet = new ClientboundSoundPacket(
                    BuiltInRegistries.f_256894_.m_263177_(sound),
                    SoundSource.PLAYERS, at.f_82479_, at.f_82480_, at.f_82481_,
                    near ? CLOSE_VOLUME : FAR_VOLUME, pitch, seed);
            // Every packet is sent REPORT_STACK times, currently 2, to the same player.
            for (int i = 0; i < REPORT_STACK; i++) player.f_8906_.m_9829_(packet);
        }
    }

    // Sight angles used to tilt the aimed pistol shot.
    private static final double P_SIGHT_DROP_VM = 0.0331;
    private static final double MUSKET_SIGHT_GAP_VM = 0.0075;

    private static final int REPORT_STACK = 2;

    private static void loosePistol(ServerPlayer shooter, boolean aimed, boolean thirdPerson, float fovScale) {
        Level level = shooter.m_9236_();
        Vec3 eye = shooter.m_146892_();
        Vec3 look = shooter.m_20154_();
        Vec3 right = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // Looking straight up or down gives a near-zero cross product; +X stands in for the right
        // vector.
        right = right.m_82556_() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
        Vec3 camUp = right.m_82537_(look);

        // The FOV scale comes from the client; non-finite values become 1.0 and the rest are
        // clamped to 0.5 to 3.0.
        double scale = Float.isFinite(fovScale) ? Math.min(Math.max(fovScale, 0.5), 3.0) : 1.0;
        Vec3 shot = look;
        if (aimed && !thirdPerson) {
            // aimed in first person: tilt the shot down by the gap between the two sight angles
            double drop = scale * (Math.tan(P_SIGHT_DROP_VM) - Math.tan(MUSKET_SIGHT_GAP_VM));
            shot = look.m_82549_(camUp.m_82490_(-drop)).m_82541_();
        }
        Vec3 muzzle = aimed
                ? eye.m_82549_(shot.m_82490_(1.05))
                : eye.m_82549_(look.m_82490_(1.35)).m_82549_(right.m_82490_(0.24)).m_82549_(camUp.m_82490_(-0.22));
        BlockHitResult wall = level.m_45547_(
                new ClipContext(eye, muzzle, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, shooter));
        // A block between eye and muzzle pulls the spawn point 0.1 back from the hit along the
        // look.
        if (wall.m_6662_() != HitResult.Type.MISS) muzzle = wall.m_82450_().m_82546_(look.m_82490_(0.1));
        EntityHitResult body = ProjectileUtil.m_37304_(level, shooter, eye, muzzle,
                shooter.m_20191_().m_82369_(look.m_82490_(1.8)).m_82400_(1.0),
                e -> e != shooter && e.m_6084_() && e.m_6087_());
        // An entity near the line of fire moves the spawn point to 0.2 ahead of the eye, so the
        // ball cannot start beyond it.
        if (body != null) muzzle = eye.m_82549_(look.m_82490_(0.2));

        MusketBallEntity ball = new MusketBallEntity(level, shooter);
        // The pistol sets its own damage and range; the musket ball keeps the entity's defaults.
        ball.setDamage(8.0F, 12.0F);
        ball.setRange(200.0);
        ball.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
        // The aimed pistol shot flies along the tilted heading, while the hip shot flies straight
        // along the look.
        ball.m_6686_(shot.f_82479_, shot.f_82480_, shot.f_82481_, 3.5F, 0.5F);
        level.m_7967_(ball);

        if (level instanceof ServerLevel sl) {
            Vec3 vent = thirdPerson
                    ? eye.m_82549_(look.m_82490_(1.11)).m_82549_(right.m_82490_(0.29)).m_82549_(camUp.m_82490_(-0.12))
                    : aimed ? eye.m_82549_(shot.m_82490_(0.85))
                    : eye.m_82549_(look.m_82490_(1.12)).m_82549_(right.m_82490_(0.22)).m_82549_(camUp.m_82490_(-0.21));
            Flash.at(sl, vent, eye, look);
            Vec3 pan = thirdPerson
                    ? eye.m_82549_(look.m_82490_(0.62)).m_82549_(right.m_82490_(0.34)).m_82549_(camUp.m_82490_(-0.13))
                    : aimed ? eye.m_82549_(shot.m_82490_(0.32)).m_82549_(right.m_82490_(0.04 * scale)).m_82549_(camUp.m_82490_(-0.04 * scale))
                    : eye.m_82549_(look.m_82490_(0.67)).m_82549_(right.m_82490_(0.32)).m_82549_(camUp.m_82490_(-0.22));
            powderSmoke(sl, vent, pan, shot);
        }
    }

    private static void loose(ServerPlayer shooter, boolean aimed, boolean thirdPerson) {
        Level level = shooter.m_9236_();
        Vec3 eye = shooter.m_146892_();
        Vec3 look = shooter.m_20154_();
        Vec3 right = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // Looking straight up or down leaves no horizontal right vector; fall back to +X.
        right = right.m_82556_() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
        Vec3 camUp = right.m_82537_(look);
        // The muzzle sits ahead of the eye; a block in between pulls it back in front of that block.
        Vec3 muzzle = aimed
                ? eye.m_82549_(look.m_82490_(2.3)).m_82549_(camUp.m_82490_(-0.05))
                : eye.m_82549_(look.m_82490_(3.3)).m_82549_(right.m_82490_(0.25)).m_82549_(camUp.m_82490_(-0.33));
        BlockHitResult wall = level.m_45547_(
                new ClipContext(eye, muzzle, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, shooter));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            muzzle = wall.m_82450_().m_82546_(look.m_82490_(0.1));
        }
        // An entity between eye and muzzle moves the spawn point to just in front of the eye,
        // so the ball cannot start past it.
        EntityHitResult body = ProjectileUtil.m_37304_(level, shooter, eye, muzzle,
                shooter.m_20191_().m_82369_(look.m_82490_(3.5)).m_82400_(1.0),
                e -> e != shooter && e.m_6084_() && e.m_6087_());
        // Here the search box reaches 3.5 along the look, wider than the pistol's 1.8, to match
        // the longer musket muzzle offset.
        if (body != null) muzzle = eye.m_82549_(look.m_82490_(0.2));
        MusketBallEntity ball = new MusketBallEntity(level, shooter);
        ball.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
        ball.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 3.5F, 0.5F);
        level.m_7967_(ball);
        if (level instanceof ServerLevel sl) {
            // Flash and smoke follow the third-person model, the aimed sight or the hip pose.
            Vec3 vent = thirdPerson
                    ? eye.m_82549_(look.m_82490_(2.0)).m_82549_(right.m_82490_(0.32)).m_82549_(camUp.m_82490_(-0.09))
                    : aimed ? eye.m_82549_(look.m_82490_(1.55)).m_82549_(camUp.m_82490_(-0.035))
                    : eye.m_82549_(look.m_82490_(2.2)).m_82549_(right.m_82490_(0.17)).m_82549_(camUp.m_82490_(-0.22));
            Flash.at(sl, vent, eye, look);
            // the priming pan, behind the muzzle
            Vec3 pan = thirdPerson
                    ? eye.m_82549_(look.m_82490_(0.78)).m_82549_(right.m_82490_(0.32)).m_82549_(camUp.m_82490_(-0.1))
                    : aimed ? eye.m_82549_(look.m_82490_(0.38)).m_82549_(right.m_82490_(0.06)).m_82549_(camUp.m_82490_(-0.07))
                    : eye.m_82549_(look.m_82490_(1.38)).m_82549_(right.m_82490_(0.31)).m_82549_(camUp.m_82490_(-0.35));
            powderSmoke(sl, vent, pan, look);
        }
    }

    /**
     * Muzzle fire and a smoke jet along the heading, a looser cloud around the muzzle, and a
     * small plume rising from the pan.
     */
    private static void powderSmoke(ServerLevel level, Vec3 muzzle, Vec3 pan, Vec3 look) {
        RandomSource rand = level.m_213780_();
        SimpleParticleType fire = GarriLinMod.MUSKET_FIRE.get();
        SimpleParticleType smoke = GarriLinMod.MUSKET_SMOKE.get();
        for (int i = 0; i < 4; i++) {
            // With count 0 the offsets are used as a direction and the last argument as a speed,
            // so each fire particle travels roughly along the heading.
            level.m_8767_(fire, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 0,
                    look.f_82479_ + jitter(rand) * 0.6, look.f_82480_ + jitter(rand) * 0.6,
                    look.f_82481_ + jitter(rand) * 0.6, 0.12 + rand.m_188500_() * 0.1);
        }
        for (int i = 0; i < 10; i++) {
            // start slightly behind the muzzle
            double back = 0.03 + rand.m_188500_() * 0.1;
            // Each smoke puff starts 0.03 to 0.13 behind the muzzle along the heading, with a
            // small upward bias.
            level.m_8767_(smoke, muzzle.f_82479_ - look.f_82479_ * back, muzzle.f_82480_ - look.f_82480_ * back,
                    muzzle.f_82481_ - look.f_82481_ * back, 0, look.f_82479_ + jitter(rand) * 0.35,
                    look.f_82480_ + 0.04 + jitter(rand) * 0.35, look.f_82481_ + jitter(rand) * 0.35,
                    0.15 + rand.m_188500_() * 0.1);
        }
        for (int i = 0; i < 6; i++) {
            level.m_8767_(smoke, muzzle.f_82479_ + jitter(rand) * 0.3, muzzle.f_82480_ + jitter(rand) * 0.3,
                    muzzle.f_82481_ + jitter(rand) * 0.3, 0, look.f_82479_ + jitter(rand) * 0.5,
                    look.f_82480_ + 0.1 + jitter(rand) * 0.5, look.f_82481_ + jitter(rand) * 0.5,
                    0.06 + rand.m_188500_() * 0.04);
        }
        for (int i = 0; i < 4; i++) {
            // The pan plume rises at about 0.25 upward and moves very slowly, between 0.016 and
            // 0.028.
            level.m_8767_(smoke, pan.f_82479_, pan.f_82480_, pan.f_82481_, 0, jitter(rand) * 0.5,
                    0.25 + jitter(rand) * 0.5, jitter(rand) * 0.5, 0.016 + rand.m_188500_() * 0.012);
        }
    }

    private static double jitter(RandomSource rand) {
        // Gives a value in -0.125 to 0.125, centred on zero.
        return (rand.m_188500_() - 0.5) * 0.25;
    }

}
