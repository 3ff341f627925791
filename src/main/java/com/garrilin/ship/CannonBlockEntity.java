package com.garrilin.ship;

import com.garrilin.CannonBlock;
import com.garrilin.GarriLinMod;
import com.garrilin.net.GarriLinNetwork;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Per-block cannon state: the aim it will fire along and a loading clock.
 * Reloading is a drill — walk up, powder, ram, ball, ram, walk back — and the
 * gunner has to stand through it. On the server the tick advances that clock
 * and does the crew's work; on the client it keeps last tick's aim so the
 * renderer can interpolate between network updates.
 */
public class CannonBlockEntity extends BlockEntity implements GunHandle {

    /** Traverse, degrees either way of straight fore. */
    public static final float YAW_LIMIT = 40f;
    /** Elevation, degrees. */
    public static final float PITCH_MAX = 7f;
    public static final float PITCH_MIN = -12f;

    /** Slew rates, degrees a tick, that read as a full heave on the gauge. */
    public static final float TRAIN_SPEED   = 1.6f;
    public static final float ELEVATE_SPEED = 0.9f;

    private float yaw;
    private float pitch;
    @Nullable private UUID gunner;

    public CannonBlockEntity(BlockPos pos, BlockState state) {
        super(GarriLinMod.CANNON_BLOCK_ENTITY.get(), pos, state);
    }

    public float yaw() { return yaw; }

    //NaN until the first client tick has seen the gun
    private float yawO = Float.NaN, yawNow;
    private float pitchO, pitchNow;

    /**
     * Advance the interpolators once, on the client tick — not from
     * {@link #yaw(float)}, which the renderer may call several times a frame.
     */
    private void bankForRender() {
        float p = pitch();
        // On the first tick both the old and the new samples take the current aim, so the renderer
        // does not sweep from zero.
        if (Float.isNaN(yawO)) { yawO = yaw; yawNow = yaw; pitchO = pitchNow = p; return; }
        yawO = yawNow; yawNow = yaw; pitchO = pitchNow; pitchNow = p;
    }

    /** Interpolated, for the renderer. */
    public float yaw(float pt) { return Float.isNaN(yawO) ? yaw : yawO + (yawNow - yawO) * pt; }
    /**
     * NaN in yawO also marks the pitch interpolators as unset, so pitch falls back to the live
     * value until the first banking.
     */
    public float pitch(float pt) { return Float.isNaN(yawO) ? pitch() : pitchO + (pitchNow - pitchO) * pt; }

    /** Elevation as shown: lowered to level during the walk-up, raised again on the walk back. */
    public float pitch() {
        if (loadTime < 0) return pitch;
        int s = loadStage(); int cut = effectiveLengths().length / 2;
        // The drill table's first half holds the lengths, so cut is the stage count and cut - 1 is
        // the walk-back stage. With nothing banked that is six stages. Stage 0 lowers the shown
        // elevation from the laid pitch to level, the walk-back raises it again, and every work
        // stage shows 0.
        return s == 0 ? pitch * (1f - stageProgress(0)) : s == cut - 1 ? pitch * stageProgress(0) : 0f;
    }

    /** The laid elevation, without the loading animation. */
    @Override public float laidPitch() { return pitch; }

    /** GunHandle: whoever is manning the gun, or null. */
    @Override @Nullable public UUID gunner() { return gunner; }
    @Override public boolean isGunner(Player p) { return gunner != null && gunner.equals(p.getUUID()); }

    /** Players currently manning some cannon. */
    private static final Set<UUID> MANNING = ConcurrentHashMap.newKeySet();
    public static boolean isManning(UUID id) { return MANNING.contains(id); }
    static void mannedBy(UUID id) { MANNING.add(id); }
    static void noLongerManning(UUID id) { MANNING.remove(id); }

    /** Ticks until the gun may fire or start a reload again. */
    private int cooldown;

    public void setGunner(@Nullable UUID id) {
        if (gunner != null) MANNING.remove(gunner);
        gunner = id;
        // MANNING is filled only on the server; the previous gunner is always removed first, so
        // handing the gun over never leaves two gunners marked.
        if (id != null && level != null && !level.isClientSide()) MANNING.add(id);
        sync();
    }

    /** Rotate the barrel by a gunner's hand, clamped to the limits. */
    public void aim(float dYaw, float dPitch) {
        // Elevation is frozen while loading because pitch() animates it through the drill;
        // traverse still goes through.
        if (loadTime >= 0) dPitch = 0f;  //no elevating while loading
        float y = Math.max(-YAW_LIMIT, Math.min(YAW_LIMIT, yaw + dYaw));
        float p = Math.max(PITCH_MIN, Math.min(PITCH_MAX, pitch + dPitch));
        // Returns without syncing when the clamp swallows the whole change, so holding a key at a
        // limit sends no packets.
        if (y == yaw && p == pitch) return;
        yaw = y;
        pitch = p;
        sync();
    }

    /**
     * The recoil clock, in ticks since the shot; -1 at rest. Kept as a tick
     * count and synced, so the renderer evaluates the arc at the same point
     * the server does.
     */
    private int recoilTime = -1;
    public  static final int KICK_TICKS =  4;
    public  static final int HOLD_TICKS =  6;
    public  static final int RUNOUT_TICKS = 24;
    public  static final int RECOIL_TOTAL = KICK_TICKS + HOLD_TICKS + RUNOUT_TICKS;
    //hard ceiling on the recoil clock
    static final int RECOIL_CAP = RECOIL_TOTAL + 6;

    /** Elevation the barrel is held at while loading. */
    public static final float LOAD_PITCH = 0f;
    public static final int STAGE_NONE = -1;
    public static final int STAGE_WALK_UP = 0;
    /** Stage kinds in a drill table. */
    public static final int KIND_WALK_UP = 0, KIND_POWDER = 1, KIND_RAM = 2, KIND_BALL = 3, KIND_WALK_BACK = 5;
    private static final int LEN_WALK_UP = 8, LEN_POWDER = 14, LEN_RAM = 18, LEN_BALL = 14, LEN_WALK_BACK = 8;

    @Override public int recoilTime() { return recoilTime; }

    /** True while the barrel is anywhere in its recoil arc. */
    @Override
    public boolean runningOut() {
        return recoilTime >= 0;
    }

    /**
     * Travel along the recoil arc at tick {@code t}: 0 at rest, 1 at full
     * recoil.
     *
     * <ul><li><b>kick</b> in [0,KICK_TICKS): ease-out back to full recoil;</li>
     *     <li><b>hold</b> [KICK_TICKS,KICK_TICKS+HOLD_TICKS): held there;</li>
     *     <li><b>run-out</b> […,…+RUNOUT_TICKS): smoothstep back to battery;</li>
     *     <li>past RECOIL_TOTAL: at rest.</li></ul>
     */
    public static float recoilAt(int t) {
        if (t < 0)                             return 0f;                    // at rest
        if (t < KICK_TICKS) {                    // kick: ease-out to full recoil
            // Uses t + 1 so the last kick tick already reaches 1: t = 0 gives 1 - 0.75², about
            // 0.44, and t = 3 gives 1.
            float f = (t + 1f) / KICK_TICKS;
            f = 1f - f;
            return 1f - f * f;
        }
        if (t < KICK_TICKS + HOLD_TICKS)       return 1f;                   // held
        if (t < RECOIL_TOTAL) {                  // running out back to battery
            // Smoothstep over the run-out: halfway through, 12 ticks in, f = 0.5 and the barrel is
            // at half recoil.
            float f = (t - KICK_TICKS - HOLD_TICKS) / (float) RUNOUT_TICKS;
            return 1f - f * f * (3f - 2f * f);
        }
        return 0f;                               // home
    }

    /**
     * The recoil at {@code pt} through the current tick, interpolated between
     * this tick's and the next tick's arc points. At rest it's flat 0.
     */
    @Override public float recoil(float pt) {
        if (recoilTime < 0) return 0f;
        float a = recoilAt(recoilTime);
        // The next tick's point may be past RECOIL_TOTAL and so 0, which lets the final frame ease
        // the barrel home.
        float b = recoilAt(recoilTime + 1);
        return a + (b - a) * pt;
    }

    /** The recoil at the current tick, not interpolated. */
    public float recoil() { return recoilAt(recoilTime); }

    /** Fire a loaded, idle gun and start its recoil. */
    public void tryFire(Level level, BlockPos pos, BlockState state, Player gunner) {
        // A gun cannot fire while it is still cooling down or is part-way through a load.
        if (cooldown > 0 || loadTime >= 0) return;
        if (!state.getValue(CannonBlock.LOADED)) return;
        CannonBlock.fire(level, pos, state, gunner, yaw, pitch);
        level.setBlock(pos, state.setValue(CannonBlock.LOADED, false), 3);
        recoilTime = 0;
        // Firing discards any banked work, so the next load runs the full drill.
        loadDone = 0;
        // 36 ticks covers the 34-tick recoil arc with a little spare.
        cooldown = 36;
        sync();
    }

    // ---- the drill -------------------------------------------------------

    /** Work stages between walk-up and walk-back: powder, ram, ball, ram. */
    private static final int[] WORK_KIND = {KIND_POWDER, KIND_RAM, KIND_BALL, KIND_RAM};
    private static final int[] WORK_LEN  = {LEN_POWDER, LEN_RAM, LEN_BALL, LEN_RAM};

    private int loadTime = -1;   //<0 idle
    //work stages already completed by an abandoned load; a new load skips them
    private int loadDone;

    @Override public boolean loading() { return loadTime >= 0; }
    /** Work stages already banked; 0 outside a part-done load. */
    public int loadDone() { return loadDone; }

    //which side of the gun the crew works from; 0 means no room
    private byte crewSide = -1;
    @Override public int crewSide() { return crewSide; }

    //gauge needles, -1..1, damped toward the current slew rate
    private float heaveTrain, heaveLift;
    private float yawSeen = Float.NaN, pitchSeen;
    @Override public float heaveTrain() { return heaveTrain; }
    @Override public float heaveLift()  { return heaveLift; }

    private void readHeave() {
        float vt = 0, vl = 0;
        // The first reading after load has no previous aim and counts as no movement.
        if (!Float.isNaN(yawSeen)) {
            // Slew per tick is divided by the full heave rate and clamped, so a full-speed train
            // reads 1 and anything faster is still 1.
            vt = Math.max(-1, Math.min(1, (yaw - yawSeen) / TRAIN_SPEED));
            vl = Math.max(-1, Math.min(1, (pitch - pitchSeen) / ELEVATE_SPEED));
        }
        yawSeen = yaw; pitchSeen = pitch;
        //the needle rises fast and settles slowly
        heaveTrain += (vt - heaveTrain) * (Math.abs(vt) > Math.abs(heaveTrain) ? .5f : .18f);
        heaveLift  += (vl - heaveLift)  * (Math.abs(vl) > Math.abs(heaveLift)  ? .5f : .18f);
    }

    /** The drill table this gun runs, skipping the work stages already banked. */
    public int[] effectiveLengths() { return lengthsFor(loadDone); }

    /** Scale a table's stage lengths to a pace in percent; at or below 100 the
     *  table is returned unchanged. Every stage keeps at least one tick. */
    public static int[] paced(int[] table, int pace) {
        if (pace <= 100) return table;
        int[] out = table.clone();
        // Only the first half, the lengths, is scaled; the kinds in the second half must stay as
        // they are. At pace 200 a stage of 14 ticks becomes 7 and one of 1 tick stays 1.
        for (int i = 0; i < out.length / 2; i++) {
            out[i] = Math.max(1, Math.round(out[i] * 100f / pace));
        }
        return out;
    }

    /** Drill table: the first half holds the stage lengths, the second half their kinds. */
    public static int[] lengthsFor(int done) {
        int[] kinds = new int[12], lens = new int[12];
        int n = 0;
        kinds[n] = KIND_WALK_UP; lens[n++] = LEN_WALK_UP;
        // Banked work stages are left out, so a resumed load is shorter: done 2 gives walk-up,
        // ball, ram, walk-back, 8+14+18+8 = 48 ticks against 80 for a fresh load.
        for (int i = Math.max(0, done); i < WORK_KIND.length; i++) {
            kinds[n] = WORK_KIND[i]; lens[n++] = WORK_LEN[i];
        }
        kinds[n] = KIND_WALK_BACK; lens[n++] = LEN_WALK_BACK;
        // Result layout is n lengths followed by n kinds, so every reader halves the length to
        // find the stage count.
        int[] t = new int[n * 2];
        System.arraycopy(lens, 0, t, 0, n);
        System.arraycopy(kinds, 0, t, n, n);
        return t;
    }

    public static int stageOf(int loadTime, int[] table) {
        if (loadTime < 0) return STAGE_NONE;
        int n = table.length / 2, left = loadTime;
        for (int i = 0; i < n; i++) {
            if (left < table[i]) return i;
            left -= table[i];
        }
        // Past the end of the table the last stage, the walk-back, is reported, so a clock that
        // runs one tick beyond the total still reads as walk-back.
        return n - 1;
    }

    public static int kindOf(int stage, int[] table) {
        int n = table.length / 2;
        // An out-of-range stage, including STAGE_NONE, reads as walk-back.
        return stage < 0 || stage >= n ? KIND_WALK_BACK : table[n + stage];
    }

    public static float progressOf(int loadTime, int[] table, float pt) {
        if (loadTime < 0) return 0f;
        int n = table.length / 2, left = loadTime;
        for (int i = 0; i < n; i++) {
            if (left < table[i]) return Math.min(1f, (left + pt) / table[i]);
            left -= table[i];
        }
        return 1f;
    }

    public static int totalOf(int[] table) {
        int n = table.length / 2, t = 0;
        for (int i = 0; i < n; i++) t += table[i];
        return t;
    }

    /** Work stages completed once {@code loadTime} has run on a load that
     *  started with {@code done} banked: each finished powder, ram or ball
     *  stage adds one. */
    public static int bankedWork(int loadTime, int done) {
        int[] t = lengthsFor(done);
        int n = t.length / 2;
        int banked = done;
        // A stage banks only once loadTime has reached its end: with nothing banked, the table is
        // 8,14,18,14,18,8, so loadTime 40 has finished walk-up and powder (22) and ram (40) and
        // banks 2, while 39 banks 1.
        for (int i = 0, left = loadTime, acc = 0; i < n; i++) {
            acc += t[i];
            if (left >= acc) {
                int k = t[n + i];
                if (k == KIND_POWDER || k == KIND_RAM || k == KIND_BALL) banked++;
            } else break;
        }
        // The result never drops below the stages already banked and never exceeds the four work
        // stages, so a later load can only shrink its own table.
        return Math.min(WORK_KIND.length, Math.max(done, banked));
    }

    /** Stop the load sound, by name, for players within 64 blocks. */
    public static void stopLoadSound(Level level, Vec3 at) {
        if (!(level instanceof ServerLevel sl)) return;
        var id = Identifier.fromNamespaceAndPath("garrilin", "cannon_load");
        var stop = new ClientboundStopSoundPacket(id, SoundSource.BLOCKS);
        for (var p : sl.players()) {
            if (p.distanceToSqr(at) <= 64 * 64) p.connection.send(stop);
        }
    }

    //accessors bound to this gun's table
    @Override public int stageKind(int s){ return kindOf(s, effectiveLengths()); }
    @Override public int loadStage()   { return stageOf(loadTime, effectiveLengths()); }
    @Override public float stageProgress(float pt){ return progressOf(loadTime, effectiveLengths(), pt); }
    private int loadTotal() { return totalOf(effectiveLengths()); }

    /** Start the drill on an empty, idle gun, if there is a ball to load (or a
     *  part-done load to finish) and room for the crew beside it. */
    public void tryReload(Level level, BlockPos pos, BlockState state, Player gunner) {
        if (cooldown > 0 || loadTime >= 0 || runningOut() || state.getValue(CannonBlock.LOADED)) return;
        // A part-done load may be resumed without a ball in hand; the ball is only checked again
        // and taken when the drill ends.
        if (loadDone == 0 && !hasShot(gunner)) return;
        Vec3Side sides = sidesOf(state, yaw);
        int here = CannonGeometry.flankOf(gunner.position(), Vec3.atBottomCenterOf(pos), sides.aim(), sides.side());
        int side = CannonGeometry.crewSide(CannonGeometry.blockFooting(level), Vec3.atBottomCenterOf(pos),
            sides.aim(), sides.side(), here);
        // A crew side of 0 means there is no footing for the crew on either flank, so the load
        // never starts.
        if (side == 0) {
            if (gunner instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.translatable("message.garrilin.cannon_no_room"), true);
            }
            return;
        }
        crewSide = (byte) side;
        loadTime = 0;
        sync();
        level.playSound(null, pos, GarriLinMod.CANNON_LOAD.get(), SoundSource.BLOCKS, 1f, 1f);
    }

    private record Vec3Side(Vec3 aim, Vec3 side) {}

    private static Vec3Side sidesOf(BlockState state, float yaw) {
        Vec3 aim = CannonBlock.aimOf(state, yaw, 0f);
        return new Vec3Side(aim, CannonGeometry.sideOf(aim));
    }

    static boolean hasShot(Player gunner) { return hasShot(gunner, SailorShips.shipUnder(gunner)); }

    /** Creative, a ball in the ship's holds, or one in the gunner's inventory. */
    static boolean hasShot(Player gunner, @Nullable PirateShipEntity her) {
        if (gunner.getAbilities().instabuild) return true;
        if (her != null && her.stowedAboard(GarriLinMod.CANNONBALL.get()) > 0) return true;
        return gunner.getInventory().findSlotMatchingItem(new ItemStack(GarriLinMod.CANNONBALL.get())) >= 0;
    }

    static void takeShot(Player gunner) { takeShot(gunner, SailorShips.shipUnder(gunner)); }

    /** Take one ball, from the ship's holds first, then the gunner's inventory. */
    static void takeShot(Player gunner, @Nullable PirateShipEntity her) {
        if (gunner.getAbilities().instabuild) return;
        if (her != null && her.takeFromHolds(GarriLinMod.CANNONBALL.get(), 1) > 0) return;
        int slot = gunner.getInventory().findSlotMatchingItem(new ItemStack(GarriLinMod.CANNONBALL.get()));
        if (slot >= 0) gunner.getInventory().removeItem(slot, 1);
    }

    /** Stop a running load, keeping the work stages already done. */
    public void abandonLoad() {
        if (loadTime < 0) return;
        bankProgress();
        loadTime = -1;
        sync();
        stopLoadSound(level, Vec3.atCenterOf(getBlockPos()));
    }

    private void bankProgress() { loadDone = bankedWork(loadTime, loadDone); }

    /** At the end of the drill, take the ball and mark the gun loaded. */
    private void serveLoad(Level level, BlockPos pos, BlockState state) {
        // The gun is served only once the clock has run the whole table for the work already
        // banked.
        if (loadTime < loadTotal()) return;
        loadTime = -1;
        loadDone = 0;
        Player crew = gunner == null ? null : level.getPlayerByUUID(gunner);
        // If the gunner is gone or has no ball left, the drill still ends and resets, but the gun
        // stays unloaded.
        if (crew != null && hasShot(crew)) {
            takeShot(crew);
            level.setBlock(pos, state.setValue(CannonBlock.LOADED, true), 3);
        }
        // Cooldown is set whether or not the gun was loaded.
        cooldown = 10;
        sync();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CannonBlockEntity gun) {
        if (gun.recoilTime >= 0) {
            gun.recoilTime++;
            // The clock is cleared once it reaches RECOIL_TOTAL, so the runningOut check and the
            // renderer see -1 on the tick the arc would have returned 0 anyway.
            if (gun.recoilTime >= RECOIL_TOTAL || gun.recoilTime > RECOIL_CAP) gun.recoilTime = -1;
        }
        // The load clock runs on both sides, so the client animates the drill between syncs
        // without the server sending each tick.
        if (gun.loadTime >= 0) gun.loadTime++;
        if (level.isClientSide()) {
            gun.bankForRender();
            gun.readHeave();
            return;
        }
        // serveLoad runs before the gunner checks, so a load that finishes on the same tick the
        // gunner leaves is still served.
        gun.serveLoad(level, pos, state);
        if (gun.cooldown > 0) gun.cooldown--;
        if (gun.gunner != null) {
            Player player = level.getPlayerByUUID(gun.gunner);
            // MANNING is re-added every tick the gunner is alive, since other code may clear it.
            if (player != null && player.isAlive()) MANNING.add(player.getUUID());
            //sneaking lets go of the gun, but not while it is still recoiling
            boolean lettingGo = player != null && player.isShiftKeyDown() && !gun.runningOut();
            // The gunner lets go if they die, log off, mount something, or stray more than 6
            // blocks (36 squared) from the block centre.
            if (player == null || !player.isAlive() || lettingGo || player.getVehicle() != null
                || player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 36.0) {
                if (player != null && player.isAlive()) {
                    if (player instanceof ServerPlayer sp) {
                        sp.sendSystemMessage(Component.translatable("message.garrilin.cannon_left"), true);
                    }
                    // Physics is turned back on and the player lifted slightly, so they do not
                    // stay stuck in the gun block.
                    player.noPhysics = false;
                    player.setPos(player.getX(), player.getY() + 0.12 + 0.02, player.getZ());
                }
                // Abandoning banks the finished work stages before the gunner is cleared.
                gun.abandonLoad();
                gun.setGunner(null);
            }
        }
    }

    @Override public Vec3 origin() { return Vec3.atBottomCenterOf(getBlockPos()); }
    @Override public Vec3 aim(float pt) { return CannonBlock.aimOf(getBlockState(), yaw(pt), 0f); }
    @Override public CannonGeometry.Footing footing() { return CannonGeometry.blockFooting(level); }
    @Override public float gunYaw(float pt) { return yaw(pt); }
    @Override public float gunPitch(float pt) { return pitch(pt); }

    @Override public boolean isLoaded() { return getBlockState().hasProperty(CannonBlock.LOADED) && getBlockState().getValue(CannonBlock.LOADED); }

    @Override
    public void sendKeys(byte keys) {
        ClientPacketDistributor.sendToServer(new GarriLinNetwork.CannonInput(getBlockPos(), keys));
    }

    /**
     * sync is the only path that pushes state to clients; changing a field the renderer reads
     * without calling it leaves clients stale.
     */
    private void sync() { setChanged(); if (level instanceof ServerLevel sl) sl.getChunkSource().blockChanged(getBlockPos()); }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putFloat("Yaw", yaw); out.putFloat("Pitch", pitch);
        out.putInt("Recoil", recoilTime);
        out.putInt("LoadTime", loadTime);
        out.putInt("LoadDone", loadDone);
        out.putByte("CrewSide", crewSide);
        // With no gunner the key is not written, and loading reads its absence as null.
        if (gunner != null) out.store("Gunner", UUIDUtil.CODEC, gunner);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        yaw = in.getFloatOr("Yaw", 0f); pitch = in.getFloatOr("Pitch", 0f);
        // The defaults match the idle state: no recoil, no load, nothing banked and no crew side.
        recoilTime = in.getIntOr("Recoil", -1);
        loadTime = in.getIntOr("LoadTime", -1);
        loadDone = in.getIntOr("LoadDone", 0);
        crewSide = in.getByteOr("CrewSide", (byte) -1);
        gunner = in.read("Gunner", UUIDUtil.CODEC).orElse(null);
    }

    /**
     * The update tag carries the same fields as the save, so the client receives the recoil and
     * load clocks it animates from.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider r) { return saveCustomOnly(r); }
    @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
