package com.garrilin.ship;

import com.garrilin.GarriLinMod;
import com.garrilin.ShipFrameBlock;

import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A ship under construction. Players hand it materials stage by stage; once
 * the last stage is done the frame turns into a pirate ship item.
 *
 * <p>Its collision is made of part entities: the frame hull is always there,
 * the stage pieces join as they get built.
 */
public class ShipFrameEntity extends Entity {
    /** Build stages, in order. */
    public static final int STAGE_HULL = 0;
    public static final int STAGE_STAIRS = 1;
    public static final int STAGE_COMPANIONWAY = 2;
    public static final int STAGE_GRATING = 3;
    public static final int STAGE_CABIN = 4;
    public static final int STAGE_MASTS = 5;
    public static final int STAGE_SAILS = 6;
    public static final int STAGE_SHROUDS = 7;
    public static final int STAGE_ANCHOR = 8;
    /** All stages done; the frame takes no more materials. */
    public static final int STAGE_DONE = 9;

    /** Slot counts per stage. */
    public static final int[][] NEEDS = {
            {64},          // hull
            {16, 16},      // staircase, one load each side
            {16},          // companionway
            {10},          // grating
            {64},          // cabin
            {8, 8, 8},    // masts
            {10, 10, 10, 10, 10},        // sails
            {8, 8, 8, 8},        // shrouds
            {32, 32},       // anchor: planks, iron
    };

    /** Half extents of the frame's footprint in model space: across and along the keel. */
    public static final double HALF_WIDTH = 6.2;
    public static final double HALF_LENGTH = 13.6;
    /** Height of the frame's bounding box. */
    public static final double BOX_HEIGHT = 10.0;

    private static final EntityDataAccessor<Byte> FACING = SynchedEntityData.defineId(ShipFrameEntity.class, EntityDataSerializers.BYTE);
    /** stage | counts, just enough for the client to draw the build. */
    private static final EntityDataAccessor<String> PROGRESS = SynchedEntityData.defineId(ShipFrameEntity.class, EntityDataSerializers.STRING);

    private final FrameCollisionPart[] parts;
    /** The first {@code frameParts} parts carry the always-present hull. */
    private final int frameParts;
    private int stage = STAGE_HULL;
    private int[] counts = new int[NEEDS[0].length];
    /** Set once the parts have been fitted. */
    private boolean partsFitted;

    private int hitCount;
    private long lastHitTime = Long.MIN_VALUE;

    public ShipFrameEntity(EntityType<? extends ShipFrameEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        // Six doubles per box: the collision follows whatever model is loaded.
        this.frameParts = FrameHull.BOXES.length / 6;
        // The last offset is the total count of stage boxes, so parts hold every hull box followed
        // by every stage box.
        int stageBoxes = FrameStageHull.OFFSETS[FrameStageHull.OFFSETS.length - 1];
        this.parts = new FrameCollisionPart[frameParts + stageBoxes];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new FrameCollisionPart(this);
        }
    }

    // ---- multipart plumbing --------------------------------------------------

    @Override
    public void setId(int id) {
        super.setId(id);
        // setId runs from the Entity constructor before parts is assigned, so parts can still be
        // null here.
        if (parts != null) {
            // Parts take the ids right after ours, so both sides agree on them.
            for (int i = 0; i < parts.length; i++) {
                // Part i gets id + i + 1; server and client derive the same ids from the same
                // parent id.
                parts[i].setId(id + i + 1);
            }
        }
    }

    /**
     * Whether {@code piece}'s boxes are on the collision mesh.
     *
     * <p>Single pieces come in as stages finish; the two stair pieces and the
     * three mast pieces each come in as soon as their own slot is full.
     */
    private boolean pieceBuilt(int piece) {
        int current = stage();
        return switch (piece) {
            case 0 -> current > STAGE_HULL;
            // Each stair piece comes in once its own slot holds 16, before the whole stairs stage
            // is finished.
            case 1 -> current > STAGE_STAIRS
                    || (current == STAGE_STAIRS && count(0) >= NEEDS[STAGE_STAIRS][0]);
            case 2 -> current > STAGE_STAIRS
                    || (current == STAGE_STAIRS && count(1) >= NEEDS[STAGE_STAIRS][1]);
            case 3 -> current > STAGE_STAIRS;
            case 4 -> current > STAGE_COMPANIONWAY;
            case 5 -> current > STAGE_GRATING;
            case 6 -> current > STAGE_CABIN;
            // Pieces 7, 8 and 9 map to mast slots 0, 1 and 2, each shown once its 8 logs are in.
            case 7, 8, 9 -> current > STAGE_MASTS
                    || (current == STAGE_MASTS && count(piece - 7)
                    >= NEEDS[STAGE_MASTS][piece - 7]);
            default -> false;
        };
    }

    public Direction facing() {
        return Direction.from3DDataValue(entityData.get(FACING));
    }

    public void setFacing(Direction facing) {
        entityData.set(FACING, (byte) facing.get3DDataValue());
    }

    /** Quarter turns: EAST = 1, SOUTH = 2, WEST = 3, anything else = 0. */
    public int facingIndex() {
        return switch (facing()) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /** World position to model space: relative to our centre, with the facing undone. */
    public Vec3 toModel(Vec3 world) {
        Vec3 rel = world.subtract(position());
        return switch (facingIndex()) {
            // Quarter turns are undone here, the inverse of the rotation in toWorldBox, so a point
            // taken to model space and back lands where it started.
            case 1 -> new Vec3(rel.z, rel.y, -rel.x);
            case 2 -> new Vec3(-rel.x, rel.y, -rel.z);
            case 3 -> new Vec3(-rel.z, rel.y, rel.x);
            default -> rel;
        };
    }

    /**
     * A model-space box (centre = origin) carried to the world: rotated to the
     * same facing, then translated to our position.
     */
    private AABB toWorldBox(double x0, double y0, double z0, double x1, double y1, double z1) {
        Vec3 p = position();
        return switch (facingIndex()) {
            // Rotating a box swaps and negates its axes, so the min and max on each world axis
            // come from the opposite model bounds.
            case 1 -> new AABB(p.x - z1, p.y + y0, p.z + x0, p.x - z0, p.y + y1, p.z + x1);
            case 2 -> new AABB(p.x - x1, p.y + y0, p.z - z1, p.x - x0, p.y + y1, p.z - z0);
            case 3 -> new AABB(p.x + z0, p.y + y0, p.z - x1, p.x + z1, p.y + y1, p.z - x0);
            default -> new AABB(p.x + x0, p.y + y0, p.z + z0, p.x + x1, p.y + y1, p.z + z1);
        };
    }

    public int stage() {
        parseProgress(); // picks up synced changes
        return stage;
    }

    public int count(int slot) {
        parseProgress();
        // Slots past the current stage's slot count read as 0 instead of throwing.
        return slot < counts.length ? counts[slot] : 0;
    }

    /** First slot that still wants something, or -1 when the stage is full or the build is done. */
    public int firstOpenSlot() {
        int s = stage();
        if (s >= STAGE_DONE) return -1;
        for (int i = 0; i < NEEDS[s].length; i++) {
            if (count(i) < NEEDS[s][i]) return i;
        }
        return -1;
    }

    private void syncProgress() {
        StringBuilder sb = new StringBuilder().append(stage).append('|');
        for (int i = 0; i < counts.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(counts[i]);
        }
        entityData.set(PROGRESS, sb.toString());
    }

    private String parsedProgress = null;
    private void parseProgress() {
        String synced = entityData.get(PROGRESS);
        // An empty string is skipped; an unchanged string is not parsed again, so calling stage()
        // or count() every tick stays cheap.
        if (synced.equals(parsedProgress) || synced.isEmpty()) return;
        parsedProgress = synced;
        int bar = synced.indexOf('|');
        stage = Integer.parseInt(synced.substring(0, bar));
        // Past the last stage no slots remain, so counts is emptied instead of indexing NEEDS out
        // of range.
        if (stage >= STAGE_DONE) {
            counts = new int[0];
            return;
        }
        String[] bits = synced.substring(bar + 1).split(",", -1);
        counts = new int[NEEDS[stage].length];
        // Missing trailing numbers leave their slot at 0; extra numbers are ignored.
        for (int i = 0; i < counts.length && i < bits.length; i++) counts[i] = Integer.parseInt(bits[i]);
    }

    /** What each stage, and slot, accepts. */
    public static boolean accepts(int stage, int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        return switch (stage) {
            case STAGE_HULL, STAGE_COMPANIONWAY, STAGE_CABIN -> stack.is(ItemTags.PLANKS);
            case STAGE_STAIRS -> stack.is(ItemTags.WOODEN_STAIRS);
            case STAGE_GRATING -> stack.is(Items.IRON_INGOT);
            case STAGE_MASTS -> stack.is(ItemTags.LOGS);
            case STAGE_SAILS -> stack.is(ItemTags.WOOL);
            case STAGE_SHROUDS -> stack.is(Items.STRING);
            case STAGE_ANCHOR -> slot == 0 ? stack.is(ItemTags.PLANKS) : stack.is(Items.IRON_INGOT);
            default -> false;
        };
    }

    /**
     * Hands the held stack to the slot it fits, taking only as much as that
     * slot still owes (all of it for free in creative). Finishing a stage
     * moves on to the next; finishing the last one awards the ship.
     */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        int s = stage();
        if (s >= STAGE_DONE) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        // The location arrives relative to us, so our position is added back to get a world point
        // for toModel.
        int slot = targetSlot(s, held, location.add(position()));
        if (slot < 0) return InteractionResult.PASS;
        // The client only reports success; counts and items change on the server alone, which then
        // syncs them.
        if (level().isClientSide()) return InteractionResult.SUCCESS;

        // The most a slot takes: with 64 needed and 50 given, owed is 14, and a held stack of 32
        // gives 14.
        int owed = NEEDS[s][slot] - counts[slot];
        boolean free = player.getAbilities().instabuild;
        // In creative the slot is filled whole and the held stack is left untouched.
        int given = free ? owed : Math.min(held.getCount(), owed);
        counts[slot] += given;
        if (!free) held.shrink(given);
        level().playSound(null, blockPosition(), SoundEvents.WOOD_PLACE, SoundSource.BLOCKS,
                1.0F, 0.9F + 0.2F * random.nextFloat());

        if (stageComplete(s)) {
            stage = s + 1;
            // The counts always match the current stage's slots.
            counts = stage < STAGE_DONE ? new int[NEEDS[stage].length] : new int[0];
            level().playSound(null, blockPosition(), SoundEvents.VILLAGER_WORK_TOOLSMITH, SoundSource.BLOCKS, 1.0F, 1.0F);
            if (stage >= STAGE_DONE) {
                // Progress syncs before award, because award discards the entity.
                syncProgress();
                award(player);
                return InteractionResult.SUCCESS;
            }
        }
        syncProgress();
        return InteractionResult.SUCCESS;
    }

    /**
     * On the stairs stage the side clicked picks the slot, falling back to the
     * other side once it's full. Otherwise the first unfilled slot that
     * accepts the stack.
     */
    private int targetSlot(int stage, ItemStack held, Vec3 location) {
        if (stage == STAGE_STAIRS) {
            // Both stair slots take the same item, so checking slot 0 covers both.
            if (!accepts(stage, 0, held)) return -1;
            Vec3 model = toModel(location);
            // Model x above 0 picks slot 0 and anything else slot 1, whatever the facing.
            int side = model.x > 0 ? 0 : 1;
            if (count(side) < NEEDS[stage][side]) return side;
            int other = 1 - side;
            return count(other) < NEEDS[stage][other] ? other : -1;
        }
        for (int i = 0; i < NEEDS[stage].length; i++) {
            if (count(i) < NEEDS[stage][i] && accepts(stage, i, held)) return i;
        }
        return -1;
    }

    private boolean stageComplete(int stage) {
        // Reads counts directly, so it assumes counts was sized for this stage.
        for (int i = 0; i < NEEDS[stage].length; i++) if (counts[i] < NEEDS[stage][i]) return false;
        return true;
    }

    private void award(Player player) {
        ItemStack ship = new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get());
        // If the inventory is full, the ship drops at the player instead.
        if (!player.getInventory().add(ship)) player.drop(ship, false);
        level().playSound(null, blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0F, 1.0F);
        dismantle();
    }

    /** Removes the frame block under us, if it's still there, then the entity itself. */
    private void dismantle() {
        // The block check means an already-missing block is not removed again.
        if (level().getBlockState(blockPosition()).getBlock() instanceof ShipFrameBlock) {
            level().removeBlock(blockPosition(), false);
        }
        discard();
    }

    // ---- entity --------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Refit every tick so the parts follow facing and position.
        fitParts();
        // The frame block is gone: so is the frame.
        if (!level().isClientSide() && tickCount % 20 == 0
                && !(level().getBlockState(blockPosition()).getBlock() instanceof ShipFrameBlock)) {
            discard();
        }
    }

    /** Re-cast the collision parts for the current facing and position. */
    private void fitParts() {
        double[] boxes = FrameHull.BOXES;
        for (int i = 0; i < frameParts; i++) {
            int base = i * 6;
            parts[i].fit(toWorldBox(boxes[base], boxes[base + 1], boxes[base + 2],
                    boxes[base + 3], boxes[base + 4], boxes[base + 5]));
        }
        // Stage boxes, hidden until their piece is built. A part whose box is
        // degenerate and far below cannot be hit.
        Vec3 p = position();
        // Parts for unbuilt pieces collapse to a point 500 blocks down, so they stay in the array
        // while nothing meets them.
        AABB parked = new AABB(p.x, p.y - 500, p.z, p.x, p.y - 500, p.z);
        double[] stageBoxes = FrameStageHull.BOXES;
        int[] offsets = FrameStageHull.OFFSETS;
        // Piece k owns stage boxes offsets[k] up to offsets[k+1]; the last offset only closes the
        // final piece.
        for (int piece = 0; piece + 1 < offsets.length; piece++) {
            boolean built = pieceBuilt(piece);
            for (int i = offsets[piece]; i < offsets[piece + 1]; i++) {
                int base = i * 6;
                parts[frameParts + i].fit(built ? toWorldBox(stageBoxes[base], stageBoxes[base + 1], stageBoxes[base + 2],
                        stageBoxes[base + 3], stageBoxes[base + 4], stageBoxes[base + 5]) : parked);
            }
        }
        // The bounding box is rebuilt too, as its width and length swap with the facing.
        setBoundingBox(makeBoundingBox());
        partsFitted = true;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (level().isClientSide() || isRemoved()) return false;
        Player player = PirateShipEntity.handBehind(source);
        if (player == null) return false;

        // Five hits, each within 60 ticks of the last, break it; creative breaks it at once.
        long now = level().getGameTime();
        // A gap over 60 ticks resets the count, so stray hits never add up to a break.
        if (now - lastHitTime > 60) hitCount = 0;
        lastHitTime = now;
        hitCount++;
        // In creative the frame is removed without dropping its item.
        if (player.getAbilities().instabuild || hitCount >= 5) {
            ItemStack drop = new ItemStack(GarriLinMod.SHIP_FRAME_ITEM.get());
            if (!player.getAbilities().instabuild && level() instanceof ServerLevel sl) {
                spawnAtLocation(sl, drop);
            }
            dismantle();
        } else {
            level().playSound(null, blockPosition(), SoundEvents.WOOD_HIT, SoundSource.BLOCKS,
                    1.0F, 0.8F + 0.15F * hitCount);
        }
        return true;
    }

    // ---- geometry ------------------------------------------------------------

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        // Facings 0 and 2 put the keel along z; 1 and 3 turn it onto x.
        boolean alongZ = facingIndex() % 2 == 0;
        double hx = alongZ ? HALF_WIDTH : HALF_LENGTH;
        double hz = alongZ ? HALF_LENGTH : HALF_WIDTH;
        // The frame's footprint, turned with the facing.
        return new AABB(position.x - hx, position.y, position.z - hz,
                position.x + hx, position.y + BOX_HEIGHT, position.z + hz);
    }

    /** The bounding box grown upward and outward, for render culling. */
    public AABB cullingBox() {
        return getBoundingBox().expandTowards(0, 14, 0).inflate(4, 0, 4);
    }

    // ---- multipart plumbing --------------------------------------------------

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity entity) {
        // Collision comes only from the parts; the main box is for picking and culling.
        return false;
    }

    @Override
    public boolean isPickable() { return true; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FACING, (byte) Direction.NORTH.get3DDataValue());
        // Matches the starting stage 0 with one empty hull slot.
        builder.define(PROGRESS, "0|0");
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        setFacing(Direction.from3DDataValue(tag.getByteOr("Facing", (byte) Direction.NORTH.get3DDataValue())));
        stage = tag.getIntOr("Stage", STAGE_HULL);
        if (stage < STAGE_DONE) {
            counts = new int[NEEDS[stage].length];
            // The -1 limit keeps empty fields, so each number stays lined up with its slot; empty
            // fields stay 0.
            String[] bits = tag.getStringOr("Counts", "").split(",", -1);
            for (int i = 0; i < counts.length && i < bits.length; i++) {
                if (!bits[i].isEmpty()) counts[i] = Integer.parseInt(bits[i]);
            }
        }
        // Loaded progress is pushed into synced data so stage() and count() read it back instead
        // of the stale default.
        syncProgress();
        partsFitted = false; // facing may have changed under the parts
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        tag.putByte("Facing", (byte) facing().get3DDataValue());
        tag.putInt("Stage", stage);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < counts.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(counts[i]);
        }
        tag.putString("Counts", sb.toString());
    }
}
