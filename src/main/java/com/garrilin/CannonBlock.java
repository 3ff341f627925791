package com.garrilin;

import com.mojang.serialization.MapCodec;
import com.garrilin.net.GarriLinNetwork;
import com.garrilin.ship.CannonBlockEntity;
import com.garrilin.ship.CannonGeometry;
import com.garrilin.ship.CannonballEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipGeometry;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The cannon on its carriage. Right-click takes the gunner's seat; it does not
 * fire. Firing goes through {@link #fire} and {@link #fireFrom}.
 */
public class CannonBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<CannonBlock> CODEC = simpleCodec(CannonBlock::new);
    /** Whether the piece has a round loaded. */
    public static final BooleanProperty LOADED = BooleanProperty.create("loaded");

    // Each box is { minX,minY,minZ,maxX,maxY,maxZ } in north-facing pixels.
    private static final double BORE_HEIGHT = 0.6625;
    /**
     * Distance in blocks from the anchor along the bore to the muzzle. The muzzle is then raised
     * by BORE_HEIGHT, also in blocks.
     */
    private static final double MUZZLE_REACH = 1.2;
    /**
     * Z runs from -7.0 to 25.0 pixels, so the outline reaches past the block's own 0..16 cell into
     * the neighbouring space.
     */
    private static final double[][] BOXES = {
        {0.6, 0.0, -1.4, 15.4, 5.4, 22.0},
        {3.0, 2.4, -1.2, 13.0, 9.4, 23.8},
        {4.4, 7.0, -7.0, 11.6, 14.3, 25.0},
    };

    // Coarser boxes for collision, same layout.
    private static final double[][] COLLISION_BOXES = {
        {0.6, 0.0, -1.4, 15.4, 14.3, 23.8},
        {4.4, 0.0, -7.0, 11.6, 14.3, 25.0},
    };

    private static final Map<Direction, VoxelShape> SHAPES = buildShapes(BOXES);
    private static final Map<Direction, VoxelShape> COLLISION = buildShapes(COLLISION_BOXES);

    /** Within this distance a shot plays the close sound, louder. */
    private static final double CLOSE_RANGE = 30.0;
    /** Beyond this distance a shot is not heard at all. */
    private static final double HEARD_RANGE = 192.0;
    private static final float CLOSE_VOLUME = 2.4F;

    public CannonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(LOADED, false));
    }

    @Override
    protected MapCodec<CannonBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LOADED);
    }

    /** Build a shape per facing by rotating the boxes around the block's centre. */
    private static Map<Direction, VoxelShape> buildShapes(double[][] boxes) {
        EnumMap<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            VoxelShape shape = Shapes.empty();
            for (double[] box : boxes) {
                // Only X and Z are turned. Y comes straight from the box, since turning about the
                // vertical axis leaves heights unchanged.
                double minX = box[0], minZ = box[2], maxX = box[3], maxZ = box[5];
                double rMinX, rMinZ, rMaxX, rMaxZ;
                switch (facing) {
                    case SOUTH -> { rMinX = 16 - maxX; rMinZ = 16 - maxZ; rMaxX = 16 - minX; rMaxZ = 16 - minZ; }
                    // Example: a north box with X 0.6..15.4 and Z -1.4..22.0 becomes, facing east,
                    // X -6.0..17.4 and Z 0.6..15.4.
                    case EAST -> { rMinX = 16 - maxZ; rMinZ = minX; rMaxX = 16 - minZ; rMaxZ = maxX; }
                    case WEST -> { rMinX = minZ; rMinZ = 16 - maxX; rMaxX = maxZ; rMaxZ = 16 - minX; }
                    // NORTH is the authoring frame and is kept as written.
                    default -> { rMinX = minX; rMinZ = minZ; rMaxX = maxX; rMaxZ = maxZ; }
                }
                shape = Shapes.or(shape, Block.box(rMinX, box[1], rMinZ, rMaxX, box[4], rMaxZ));
            }
            shapes.put(facing, shape);
        }
        return shapes;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both maps hold all four horizontal facings, so the lookup is never null for a placed
        // state.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return COLLISION.get(state.getValue(FACING));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A cannon cannot stand directly on top of another cannon.
        return !level.getBlockState(pos.below()).is(this);
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        // An empty occlusion shape means the gun never hides the faces of neighbouring blocks,
        // even though its boxes overlap them.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CannonBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is handed out only for this mod's cannon block entity type; any other type
        // gets null.
        return type == GarriLinMod.CANNON_BLOCK_ENTITY.get()
            ? (l, p, s, be) -> CannonBlockEntity.tick(l, p, s, (CannonBlockEntity) be)
            : null;
    }

    /** Take the gunner's seat. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return take(state, level, pos, player);
    }

    /** Same, whatever the hand is holding. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return take(state, level, pos, player);
    }

    private InteractionResult take(BlockState state, Level level, BlockPos pos, Player player) {
        // Sneaking does not mount the gun.
        if (player.isShiftKeyDown()) return InteractionResult.PASS;

        if (!level.isClientSide()) {
            // Restore a missing block entity before a gunner is set.
            if (!(level.getBlockEntity(pos) instanceof CannonBlockEntity)) {
                // Flag 3 both notifies neighbours and sends the change to clients.
                level.setBlock(pos, state, 3);
            }
            if (level.getBlockEntity(pos) instanceof CannonBlockEntity gun && player instanceof ServerPlayer sp) {
                // Clicking again while already manning leaves everything as it is.
                if (gun.isGunner(player)) return InteractionResult.SUCCESS;
                // Another player already holds the seat, so this player is told it is taken and
                // nothing changes.
                if (gun.gunner() != null) {
                    sp.sendSystemMessage(Component.translatable("message.garrilin.cannon_taken"), true);
                    return InteractionResult.SUCCESS;
                }
                gun.setGunner(player.getUUID());
                station(pos, state, gun.yaw(), gun.pitch(), player);
                sp.sendSystemMessage(Component.translatable("message.garrilin.cannon_manned"), true);
            }
        }
        // Returned on both sides, including the refusals above, so the click is always consumed.
        return InteractionResult.SUCCESS;
    }

    /**
     * Move the gunner to the flank station beside the gun, looking along the
     * barrel. While manning, {@link Crew} keeps the gunner's physics off.
     */
    private static void station(BlockPos pos, BlockState state, float yaw, float pitch, Player player) {
        if (!(player instanceof ServerPlayer sp)) return;
        // The heading is taken flat. Pitch is passed on separately, so elevation moves the station
        // and the view without tilting the side vector.
        Vec3 aim = aimOf(state, yaw, 0);
        Vec3 side = CannonGeometry.sideOf(aim);
        Vec3 spot = CannonGeometry.flankStation(
            Vec3.atBottomCenterOf(pos), aim, side, pitch, -1, 0, 0, 0.12);
        // Uses the game's yaw convention, where +Z is 0° and -X is 90°. Example: a south aim
        // (0,0,1) gives 0°, and a north aim gives 180°.
        float look = (float) Math.toDegrees(Math.atan2(-aim.x, aim.z));
        // Game pitch is positive looking down, hence the sign flip. The gunner's view follows half
        // the barrel's elevation.
        sp.connection.teleport(spot.x, spot.y, spot.z, look, -pitch * 0.5F);
    }

    /** Forward = facing yawed by the aim, tilted by the elevation. */
    public static Vec3 aimOf(BlockState state, float yaw, float pitch) {
        Direction facing = state.getValue(FACING);
        // yRot takes radians. Example: facing north (0,0,-1) with a yaw of 90 turns the flat
        // heading a quarter turn.
        Vec3 flat = new Vec3(facing.getStepX(), 0, facing.getStepZ()).yRot((float) Math.toRadians(yaw));
        double c = Math.cos(Math.toRadians(pitch));
        return new Vec3(flat.x * c, Math.sin(Math.toRadians(pitch)), flat.z * c);
    }

    /** Fire from the block: from its position, along its facing turned by {@code yaw}, elevated by {@code pitch}. */
    public static void fire(Level level, BlockPos pos, BlockState state, Player shooter, float yaw, float pitch) {
        // The heading is passed flat. Elevation is applied only once, inside launchFrom, so it is
        // not tilted twice.
        fireFrom(level, Vec3.atBottomCenterOf(pos), aimOf(state, yaw, 0), pitch, shooter, Vec3.ZERO);
    }

    /**
     * Where a shot leaves, its direction, and its starting velocity.
     * {@code origin} is the gun's anchor, {@code flat} its horizontal heading,
     * {@code pitch} the elevation (up positive), {@code carried} the platform
     * motion added to the shot.
     */
    public record Launch(Vec3 muzzle, Vec3 along, Vec3 velocity) { }

    public static Launch launchFrom(Vec3 origin, Vec3 flat, float pitch, Vec3 carried) {
        double c = Math.cos(Math.toRadians(pitch));
        // The result is normalised, so a flat vector that is not unit length still gives a unit
        // bore direction.
        Vec3 along = new Vec3(flat.x * c, Math.sin(Math.toRadians(pitch)), flat.z * c).normalize();
        // Example: at pitch 0 the muzzle sits 1.2 blocks ahead of the anchor and 0.6625 above it.
        Vec3 muzzle = origin.add(along.scale(MUZZLE_REACH)).add(0, BORE_HEIGHT, 0);
        // This velocity is speed 2.6 along the bore plus carried. It has no spread; the shot fired
        // in fireFrom also gets shoot's 0.6 inaccuracy.
        return new Launch(muzzle, along, along.scale(2.6F).add(carried));
    }

    /** Fire a gun that is not mounted on a ship. */
    public static void fireFrom(Level level, Vec3 origin, Vec3 flat, float pitch, LivingEntity shooter, Vec3 carried) {
        fireFrom(level, origin, flat, pitch, shooter, carried, null);
    }

    /**
     * One shot. {@code carried} is added to the ball's velocity.
     *
     * @param from the ship the gun is mounted on, or {@code null}.
     */
    public static void fireFrom(Level level, Vec3 origin, Vec3 flat, float pitch, LivingEntity shooter, Vec3 carried, @Nullable PirateShipEntity from) {
        Launch launch = launchFrom(origin, flat, pitch, carried);
        Vec3 muzzle = launch.muzzle();
        CannonballEntity shot = new CannonballEntity(level, muzzle.x, muzzle.y, muzzle.z);
        shot.setOwner(shooter);
        if (from != null) shot.firedFromHer(from);
        Vec3 along = launch.along();
        // Speed and spread must match the 2.6 used in launchFrom, or the Launch preview drifts
        // from the real shot.
        shot.shoot(along.x, along.y, along.z, 2.6F, 0.6F);
        // Added after shoot, because shoot sets the delta movement and would overwrite carried
        // motion added earlier.
        shot.setDeltaMovement(shot.getDeltaMovement().add(carried));
        level.addFreshEntity(shot);
        // The sound goes out before the visuals, and both use the muzzle point rather than the
        // anchor.
        report(level, muzzle);
        blast(level, muzzle, along, from);
    }

    /**
     * The discharge: flame and smoke at the muzzle plus a flash. On a ship the
     * smoke is sent to trackers in the ship's own frame instead of as server
     * particles.
     */
    private static void blast(Level level, Vec3 muzzle, Vec3 along, @Nullable PirateShipEntity from) {
        // Only the server spawns particles and sends smoke packets; on a client this does nothing.
        if (!(level instanceof ServerLevel server)) return;
        if (from != null) {
            float yaw = from.getYRot();
            // The offset is taken from her position and her yaw is undone, so clients can place
            // the smoke against the ship as it moves and turns.
            Vec3 muzzleLocal = intoHerFrame(muzzle.subtract(from.position()), yaw);
            Vec3 alongLocal = intoHerFrame(along, yaw);
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                from, new GarriLinNetwork.CannonSmoke(
                    from.getId(), (float) muzzleLocal.x, (float) muzzleLocal.y,
                    (float) muzzleLocal.z, (float) alongLocal.x, (float) alongLocal.y,
                    (float) alongLocal.z));
            FirearmItem.Flash.at(server, muzzle, muzzle, along, 15);
            return;
        }

        RandomSource rand = server.getRandom();
        SimpleParticleType fire = GarriLinMod.CANNON_FLAME.get();
        SimpleParticleType smoke = GarriLinMod.CANNON_CLOUD.get();

        // Build a perpendicular frame so we know which way is "out the side".
        Vec3 side = along.cross(new Vec3(0, 1, 0));
        // A vertical bore makes the cross product zero. World X then stands in as the side
        // direction, avoiding a divide by zero.
        side = side.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : side.normalize();
        // Perpendicular to both the side and the bore, giving "up" relative to the barrel.
        Vec3 up = side.cross(along);

        // 1) Flame column down the bore, leaving the muzzle.
        for (int i = 0; i < 12; i++) {
            double out = rand.nextDouble() * 0.9;
            // With a count of 0, sendParticles treats the offset as a direction and the last value
            // as speed, so each particle flies along its own vector.
            server.sendParticles(fire,
                muzzle.x + along.x * out, muzzle.y + along.y * out, muzzle.z + along.z * out,
                0,
                along.x + jitter(rand) * 0.45, along.y + jitter(rand) * 0.45, along.z + jitter(rand) * 0.45,
                0.25 + rand.nextDouble() * 0.22);
        }

        // 2) Dense inner smoke just behind the muzzle.
        for (int i = 0; i < 22; i++) {
            // A negative offset along the bore places this smoke 0.05 to 0.5 blocks behind the
            // muzzle.
            double back = 0.05 + rand.nextDouble() * 0.45;
            server.sendParticles(smoke,
                muzzle.x - along.x * back, muzzle.y - along.y * back, muzzle.z - along.z * back,
                0,
                along.x + jitter(rand) * 0.3, along.y + 0.05 + jitter(rand) * 0.3, along.z + jitter(rand) * 0.3,
                0.35 + rand.nextDouble() * 0.3);
        }

        // 3) Softer outer smoke rolling forward and out.
        for (int i = 0; i < 20; i++) {
            double out = rand.nextDouble() * 1.6;
            server.sendParticles(smoke,
                muzzle.x + along.x * out + jitter(rand) * 1.4,
                muzzle.y + along.y * out + jitter(rand) * 1.4,
                muzzle.z + along.z * out + jitter(rand) * 1.4,
                0,
                along.x * 0.5 + jitter(rand) * 0.9, along.y * 0.5 + 0.14 + jitter(rand) * 0.9, along.z * 0.5 + jitter(rand) * 0.9,
                0.09 + rand.nextDouble() * 0.11);
        }

        // 4) Sideways and upward puff from the muzzle.
        for (int i = 0; i < 8; i++) {
            // The spread runs from -1 to 1 along the side, so the puff leaves to either flank.
            double wide = (rand.nextDouble() - 0.5) * 2.0;
            Vec3 outward = side.scale(wide).add(up.scale(0.35 + rand.nextDouble() * 0.5));
            server.sendParticles(smoke,
                muzzle.x, muzzle.y, muzzle.z,
                0,
                outward.x + jitter(rand) * 0.4, outward.y + jitter(rand) * 0.4, outward.z + jitter(rand) * 0.4,
                0.1 + rand.nextDouble() * 0.1);
        }

        // 5) Muzzle flash.
        FirearmItem.Flash.at(server, muzzle, muzzle, along, 15);
    }

    private static double jitter(RandomSource rand) {
        // The result lies between -0.125 and 0.125.
        return (rand.nextDouble() - 0.5) * 0.25;
    }

    /** Rotate a world-frame offset into the ship's frame by undoing her yaw. */
    private static Vec3 intoHerFrame(Vec3 worldOffset, float yRot) {
        // The same rotation is reused with the yaw negated, so it acts as its inverse.
        return ShipGeometry.toWorldOffset(worldOffset, -yRot);
    }

    /**
     * Send the shot's sound to each player in range: the close sound at
     * {@link #CLOSE_VOLUME} within {@link #CLOSE_RANGE}, the distant sound
     * beyond, and nothing past {@link #HEARD_RANGE}. One seed is shared by
     * every player for the shot.
     */
    private static void report(Level level, Vec3 at) {
        if (!(level instanceof ServerLevel server)) return;
        // One seed for the whole shot means every listener hears the same sound variant.
        long seed = server.getRandom().nextLong();
        for (ServerPlayer player : server.players()) {
            double distSqr = player.distanceToSqr(at);
            // Distances are compared squared to avoid a square root. HEARD_RANGE squared is 36864,
            // and CLOSE_RANGE squared is 900.
            if (distSqr > HEARD_RANGE * HEARD_RANGE) continue;
            boolean near = distSqr <= CLOSE_RANGE * CLOSE_RANGE;
            SoundEvent boom = near ? GarriLinMod.CANNON_FIRE_CLOSE.get() : GarriLinMod.CANNON_FIRE.get();
            player.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(boom),
                SoundSource.BLOCKS, at.x, at.y, at.z,
                near ? CLOSE_VOLUME : 1.0F,
                0.96F + level.getRandom().nextFloat() * 0.08F,
                seed));
        }
    }

    /** Turns physics off for a player while they man a cannon. */
    @EventBusSubscriber(modid = "garrilin")
    public static final class Crew {
        @SubscribeEvent
        public static void onPlayerTick(PlayerTickEvent.Post event) {
            // The flag is set server-side only.
            if (event.getEntity().level().isClientSide()) return;
            // The flag is set every tick while the player mans the gun. This class never clears
            // it.
            if (CannonBlockEntity.isManning(event.getEntity().getUUID())) {
                // Lets the gunner stand inside the cannon's block without being pushed out.
                event.getEntity().noPhysics = true;
            }
        }

        private Crew() { }
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror acts as a rotation of the facing, so only FACING changes and LOADED is kept.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
