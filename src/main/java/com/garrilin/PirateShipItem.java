package com.garrilin;

import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Places a pirate ship on water the player is looking at. A packed ship comes back with
 *  her stored state and crew; a new one gets the player as skipper. */
public class PirateShipItem extends Item {
    /** Clearance the ship needs around the spot: water along her length and beam, and
     *  replaceable blocks for this many blocks above it. */
    private static final int CLEAR_LENGTH = 40;
    /**
     * Width is split as -5 to 5, so 11 columns; the 40-block length gives 41 rows.
     */
    private static final int CLEAR_WIDTH = 10;
    private static final int CLEAR_HEIGHT = 8;

    public PirateShipItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The ray aims only at fluid source blocks, so flowing water is not clicked.
        BlockHitResult ray = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (ray.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        BlockPos pos = ray.getBlockPos();
        if (!level.getFluidState(pos).is(Fluids.WATER)) return fail(player, held, "message.garrilin.water_only");

        float yRot = player.getYRot();
        if (!hasSeaRoom(level, pos, yRot)) return fail(player, held, "message.garrilin.needs_open_water");
        // Refuse if another hull already lies where this one would be placed.
        if (PirateShipEntity.hullInTheWay(level,
                new Vec3(pos.getX() + 0.5, pos.getY() + 1.0 - 1.75, pos.getZ() + 0.5), yRot))
            return fail(player, held, "message.garrilin.ship_in_the_way");

        if (level instanceof ServerLevel server) {
            PirateShipEntity ship = GarriLinMod.PIRATE_SHIP_ENTITY.get()
                    .create(server, EntitySpawnReason.SPAWN_ITEM_USE);
            // If creation fails, nothing is consumed, because this returns before the item is
            // shrunk.
            if (ship == null) return InteractionResult.PASS;
            ship.setYRot(yRot);
            // Sink the hull 1.75 below the top of the clicked water block.
            ship.setPos(pos.getX() + 0.5, pos.getY() + 1.0 - 1.75, pos.getZ() + 0.5);
            // A packed ship carries her saved state in the item's custom data.
            CustomData stored = held.get(DataComponents.CUSTOM_DATA);
            // The tag is copied twice when present. The PackedShip entry is read from the second
            // copy.
            CompoundTag packed = stored != null && stored.copyTag().contains("PackedShip")
                    ? stored.copyTag().getCompoundOrEmpty("PackedShip") : null;
            if (packed != null) {
                ship.unpack(packed);
                // She keeps her original UUID.
                packed.read("Uuid", UUIDUtil.CODEC).ifPresent(ship::setUUID);
            } else {
                ship.setSkipper(player);
            }
            server.addFreshEntity(ship);
            // The stored crew is reloaded and set down at the muster point.
            if (packed != null) {
                Vec3 muster = ship.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_MUSTER, ship.getYRot()));
                for (Tag entry : packed.getListOrEmpty("Hands")) {
                    if (!(entry instanceof CompoundTag c)) continue;
                    Entity man = EntityType.loadEntityRecursive(c, server,
                            new EntitySpawnRequest(EntitySpawnReason.LOAD, false), e -> e);
                    if (man == null) continue;
                    // The crew is set 0.2 above the muster point and faces the ship's yaw.
                    man.snapTo(muster.x, muster.y + 0.2, muster.z, yRot, 0);
                    // A crew member the level refuses, such as one with a clashing UUID, is
                    // discarded rather than left unattached.
                    if (!server.addFreshEntity(man)) man.discard();
                }
            }
            level.playSound(null, ship.blockPosition(), SoundEvents.BOAT_PADDLE_WATER, SoundSource.BLOCKS, 1f, 0.6f);
        }
        // The stack shrinks on the client too, outside the server branch, so both sides agree at
        // once. Creative players keep the item.
        if (!player.getAbilities().instabuild) held.shrink(1);
        player.awardStat(Stats.ITEM_USED.get(this));
        return InteractionResult.SUCCESS;
    }

    /** Checks the rectangle the ship would occupy, turned to her heading: water at the
     *  clicked level and replaceable blocks above it. */
    private static boolean hasSeaRoom(Level level, BlockPos watersEdge, float yRot) {
        float r = yRot * Mth.DEG_TO_RAD;
        // The length axis is the player's facing direction in the horizontal plane; the beam axis
        // is perpendicular to it.
        Vec3 length = new Vec3(-Mth.sin(r), 0, Mth.cos(r));
        Vec3 beam = new Vec3(Mth.cos(r), 0, Mth.sin(r));
        BlockPos.MutableBlockPos check = new BlockPos.MutableBlockPos();
        for (int along = -CLEAR_LENGTH / 2; along <= CLEAR_LENGTH / 2; along++) {
            for (int across = -CLEAR_WIDTH / 2; across <= CLEAR_WIDTH / 2; across++) {
                double x = watersEdge.getX() + length.x * along + beam.x * across;
                double z = watersEdge.getZ() + length.z * along + beam.z * across;
                check.set(Mth.floor(x), watersEdge.getY(), Mth.floor(z));
                if (!level.getFluidState(check).is(Fluids.WATER)) return false;
                for (int up = 1; up <= CLEAR_HEIGHT; up++) {
                    check.setY(watersEdge.getY() + up);
                    // Every block from 1 to 8 above the water must be replaceable, such as air or
                    // plants.
                    if (!level.getBlockState(check).canBeReplaced()) return false;
                }
                // Resets y before moving to the next column, because check is reused.
                check.setY(watersEdge.getY());
            }
        }
        return true;
    }

    private static InteractionResult fail(Player player, ItemStack held, String key) {
        // The message appears in the action bar on the server side only. The client still returns
        // FAIL without showing it.
        if (player instanceof ServerPlayer sp) sp.sendSystemMessage(Component.translatable(key), true);
        return InteractionResult.FAIL;
    }
}
