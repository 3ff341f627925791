/*
 * Defines and registers the mod's custom network messages, each a record that carries its own type
 * id, stream codec and handle method. onRegisterPayloads binds every record to one direction.
 * Client-to-server messages act for the sending player: blade sheathe and draw resume, block
 * cannon and ship station input, broadside laying and firing, and gun fire and reload.
 * Server-to-client messages hand decoded fields to client effect classes: sheathe and draw
 * playback, scabbard state, battle spoils and cannon smoke. SheatheStart and DrawResume relay:
 * they check the blade, clamp the arc and send a play message to the players tracking the sender.
 * Each server handler takes the acting player from the context, not from packet fields.
 */
package com.garrilin.net;

import com.garrilin.DrawGuard;
import com.garrilin.FirearmItem;
import com.garrilin.GarriLinMod;
import com.garrilin.client.CannonSmokeFx;
import com.garrilin.client.DrawAnimation;
import com.garrilin.client.ScabbardLayer;
import com.garrilin.client.SpoilsHud;
import com.garrilin.ship.CannonBlockEntity;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.PirateShipEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Every wire message the mod speaks, in one place, registered under protocol version "1".
 */
public final class GarriLinNetwork {

    /**
     * Private so the class is never instantiated; everything in it is static or a nested record.
     */
    private GarriLinNetwork() {}

    /**
     * All message ids share the "garrilin" namespace, so each path must be unique within this
     * class.
     */
    private static Identifier id(String path) {
        // For example, id("cannon_smoke") yields the identifier garrilin:cannon_smoke, which both
        // sides use to match a packet to its codec.
        return Identifier.fromNamespaceAndPath("garrilin", path);
    }

    /**
     * Each payload is registered once with the direction it travels: playToServer handlers run on
     * the server for packets from a client, and playToClient handlers run on the client.
     */
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides register under this version string, so a change to any codec's field order or
        // types needs a new version, or peers with different layouts will misread each other's
        // packets.
        PayloadRegistrar registrar = event.registrar("1");

        // Every handler lambda just forwards to the record's package-private handle method, so
        // each record's logic lives next to its codec.
        registrar.playToServer(SheatheStart.TYPE, SheatheStart.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToClient(SheathePlay.TYPE, SheathePlay.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToClient(ScabbardSync.TYPE, ScabbardSync.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToServer(DrawResume.TYPE, DrawResume.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToClient(DrawResumePlay.TYPE, DrawResumePlay.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToServer(CannonInput.TYPE, CannonInput.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToServer(ShipGunInput.TYPE, ShipGunInput.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToServer(BroadsideInput.TYPE, BroadsideInput.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToServer(BroadsideFire.TYPE, BroadsideFire.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToClient(BattleSpoils.TYPE, BattleSpoils.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToServer(GunFire.TYPE, GunFire.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToServer(GunReload.TYPE, GunReload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
        registrar.playToClient(CannonSmoke.TYPE, CannonSmoke.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
    }

    /**
     * Cannon smoke for a shot: the ship's entity id, the muzzle position and the shot axis.
     */
    public record CannonSmoke(
            int shipId,
            float mx, float my, float mz,
            float ax, float ay, float az) implements CustomPacketPayload {
        public static final Type<CannonSmoke> TYPE = new Type<>(id("cannon_smoke"));
        /**
         * StreamCodec.composite writes and reads the fields in the listed order and builds the
         * record through its constructor, so the order here must match the record's components: a
         * var-int ship id, then six floats.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CannonSmoke> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, CannonSmoke::shipId,
                ByteBufCodecs.FLOAT, CannonSmoke::mx,
                ByteBufCodecs.FLOAT, CannonSmoke::my,
                ByteBufCodecs.FLOAT, CannonSmoke::mz,
                ByteBufCodecs.FLOAT, CannonSmoke::ax,
                ByteBufCodecs.FLOAT, CannonSmoke::ay,
                ByteBufCodecs.FLOAT, CannonSmoke::az,
                CannonSmoke::new);

        @Override
        public Type<CannonSmoke> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // The floats are widened back to doubles for the two Vec3 values, so positions keep
            // only float precision.
            CannonSmokeFx.play(shipId, new Vec3(mx, my, mz), new Vec3(ax, ay, az));
        }
    }

    /** The spoils of a battle, shown on the client's HUD. */
    public record BattleSpoils(List<ItemStack> spoils) implements CustomPacketPayload {
        public static final Type<BattleSpoils> TYPE = new Type<>(id("battle_spoils"));
        /**
         * The list codec writes a length, then each stack with ItemStack's codec; an empty list
         * encodes as just a zero length.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BattleSpoils> STREAM_CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list()), BattleSpoils::spoils,
                BattleSpoils::new);

        @Override
        public Type<BattleSpoils> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // Runs on the client and passes the decoded list straight to the HUD.
            SpoilsHud.show(spoils);
        }
    }

    /** A firearm shot, carried out server side. */
    public record GunFire(boolean aimed, boolean thirdPerson, float fovScale)
            implements CustomPacketPayload {
        public static final Type<GunFire> TYPE = new Type<>(id("gun_fire"));
        public static final StreamCodec<RegistryFriendlyByteBuf, GunFire> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, GunFire::aimed,
                ByteBufCodecs.BOOL, GunFire::thirdPerson,
                ByteBufCodecs.FLOAT, GunFire::fovScale,
                GunFire::new);

        @Override
        public Type<GunFire> type() {
            return TYPE;
        }

        /**
         * The aim and third-person flags and the fov scale go to FirearmItem.fire as the client
         * sent them; this handler only makes sure the sender is a server player.
         */
        void handle(IPayloadContext context) {
            if (context.player() instanceof ServerPlayer sender) {
                FirearmItem.fire(sender, aimed, thirdPerson, fovScale);
            }
        }
    }

    /** The reload key pressed; the server decides whether a reload begins. */
    public record GunReload() implements CustomPacketPayload {
        public static final Type<GunReload> TYPE = new Type<>(id("gun_reload"));
        /**
         * A unit codec writes no bytes and decodes every packet to this one shared instance, so
         * the packet's arrival is the whole message.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, GunReload> STREAM_CODEC =
                StreamCodec.unit(new GunReload());

        @Override
        public Type<GunReload> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // Only the server player is passed on; whether a reload actually begins is left to
            // FirearmItem.beginReload.
            if (context.player() instanceof ServerPlayer sender) {
                FirearmItem.beginReload(sender);
            }
        }
    }

    /**
     * Laying the broadside: whether the rider is laying and the aim yaw and pitch. The ship is
     * the sender's vehicle, never taken from the packet.
     */
    public record BroadsideInput(boolean laying, float yaw, float pitch) implements CustomPacketPayload {
        public static final Type<BroadsideInput> TYPE = new Type<>(id("broadside_input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, BroadsideInput> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, BroadsideInput::laying,
                ByteBufCodecs.FLOAT, BroadsideInput::yaw,
                ByteBufCodecs.FLOAT, BroadsideInput::pitch,
                BroadsideInput::new);

        @Override
        public Type<BroadsideInput> type() {
            return TYPE;
        }

        /**
         * If the sender has dismounted or rides anything other than a PirateShipEntity, the packet
         * is dropped without a reply.
         */
        void handle(IPayloadContext context) {
            if (context.player() instanceof ServerPlayer sender
                    && sender.getVehicle() instanceof PirateShipEntity ship) {
                ship.layTheBroadside(laying, yaw, pitch);
            }
        }
    }

    /** Fire the broadside of the ship the sender rides. */
    public record BroadsideFire() implements CustomPacketPayload {
        public static final Type<BroadsideFire> TYPE = new Type<>(id("broadside_fire"));
        public static final StreamCodec<RegistryFriendlyByteBuf, BroadsideFire> STREAM_CODEC =
                StreamCodec.unit(new BroadsideFire());

        @Override
        public Type<BroadsideFire> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // The ship is found the same way as for laying, so a fire packet from a player who
            // isn't riding a ship does nothing.
            if (context.player() instanceof ServerPlayer sender
                    && sender.getVehicle() instanceof PirateShipEntity ship) {
                ship.giveThemTheBroadside(sender);
            }
        }
    }

    /**
     * A block cannon's input: its position and the gunner's held keys as bit flags. The server
     * checks that the cannon is loaded, within 6 blocks and manned by the sender.
     */
    public record CannonInput(BlockPos pos, byte keys) implements CustomPacketPayload {
        /**
         * The keys byte combines these flags; for example LEFT with FIRE held gives 1 | 16 = 17.
         */
        public static final byte LEFT = 1;
        public static final byte RIGHT = 2;
        public static final byte UP = 4;
        public static final byte DOWN = 8;
        public static final byte FIRE = 16;
        /**
         * Only the low six bits are read; bits 64 and 128 have no meaning and are ignored.
         */
        public static final byte RELOAD = 32;

        public static final Type<CannonInput> TYPE = new Type<>(id("cannon_input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CannonInput> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, CannonInput::pos,
                ByteBufCodecs.BYTE, CannonInput::keys,
                CannonInput::new);

        @Override
        public Type<CannonInput> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // Positions in chunks the server hasn't loaded are ignored before any block or block
            // entity is looked up.
            if (context.player() instanceof ServerPlayer sender
                    && sender.level().isLoaded(pos)) {
                // Distance is measured from the sender to the block's center and compared squared,
                // so 36.0 means 6 blocks; a sender 6.1 blocks away gives 37.21 and is rejected.
                if (sender.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                        > 36.0) {
                    return;
                }
                // The position must hold a CannonBlockEntity and the sender must be its gunner;
                // anything else ends the handler silently.
                if (!(sender.level().getBlockEntity(pos) instanceof CannonBlockEntity cannon)
                        || !cannon.isGunner(sender)) {
                    return;
                }
                // The block state is read once and passed to both fire and reload.
                BlockState state = sender.level().getBlockState(pos);
                float dYaw = 0f;
                float dPitch = 0f;
                // Each packet turns the cannon by a fixed step, 1.6 in yaw and 0.9 in pitch;
                // opposing keys cancel, so LEFT and RIGHT together give 1.6 - 1.6 = 0.
                if ((keys & LEFT) != 0) {
                    dYaw += 1.6f;
                }
                if ((keys & RIGHT) != 0) {
                    dYaw -= 1.6f;
                }
                if ((keys & UP) != 0) {
                    dPitch += 0.9f;
                }
                if ((keys & DOWN) != 0) {
                    dPitch -= 0.9f;
                }
                // With no net turn, for example keys = LEFT | RIGHT = 3, aim is not called at all.
                if (dYaw != 0f || dPitch != 0f) {
                    cannon.aim(dYaw, dPitch);
                }
                // Within one packet the order is aim, then fire, then reload, so a shot leaves
                // along the newly turned direction, and a packet with both FIRE and RELOAD tries
                // both in that order.
                if ((keys & FIRE) != 0) {
                    cannon.tryFire(sender.level(), pos, state, sender);
                }
                if ((keys & RELOAD) != 0) {
                    cannon.tryReload(sender.level(), pos, state, sender);
                }
            }
        }
    }

    /**
     * A ship cannon station's input: the station's entity id and the gunner's held keys, using
     * the {@link CannonInput} bit flags. The server checks that the sender mans the station and
     * is within 6 blocks of it.
     */
    public record ShipGunInput(int stationId, byte keys) implements CustomPacketPayload {
        public static final Type<ShipGunInput> TYPE = new Type<>(id("ship_gun_input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ShipGunInput> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ShipGunInput::stationId,
                ByteBufCodecs.BYTE, ShipGunInput::keys,
                ShipGunInput::new);

        @Override
        public Type<ShipGunInput> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // The station is looked up by entity id in the sender's own level, and the gunner
            // check runs before the range check.
            if (context.player() instanceof ServerPlayer sender
                    && sender.level().getEntity(stationId) instanceof CannonStationEntity station
                    && station.isGunner(sender)) {
                // Unlike CannonInput, distance runs from the sender's position to
                // station.origin(), not to a block center; it is still squared, so 36.0 is 6
                // blocks.
                if (sender.position().distanceToSqr(station.origin()) > 36.0) {
                    return;
                }
                // These steps repeat the CannonInput values, 1.6 and 0.9; a change to one handler
                // does not carry over to the other.
                float dYaw = 0f;
                float dPitch = 0f;
                if ((keys & CannonInput.LEFT) != 0) {
                    dYaw += 1.6f;
                }
                if ((keys & CannonInput.RIGHT) != 0) {
                    dYaw -= 1.6f;
                }
                if ((keys & CannonInput.UP) != 0) {
                    dPitch += 0.9f;
                }
                if ((keys & CannonInput.DOWN) != 0) {
                    dPitch -= 0.9f;
                }
                if (dYaw != 0f || dPitch != 0f) {
                    station.aimBy(dYaw, dPitch);
                }
                // Same order as the block cannon: any aim first, then fire, then reload.
                if ((keys & CannonInput.FIRE) != 0) {
                    station.tryFire(sender);
                }
                if ((keys & CannonInput.RELOAD) != 0) {
                    station.tryReload(sender);
                }
            }
        }
    }

    /**
     * Resume a draw: the client reports its draw arc, which the server clamps to [0, 1]
     * (non-finite becomes 0), records and passes on to tracking clients.
     */
    public record DrawResume(float arc) implements CustomPacketPayload {
        public static final Type<DrawResume> TYPE = new Type<>(id("draw_resume"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DrawResume> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.FLOAT, DrawResume::arc,
                        DrawResume::new);

        @Override
        public Type<DrawResume> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // Only a sender whose main-hand item GarriLinMod.isBlade accepts can resume a draw;
            // anything else drops the packet.
            if (!(context.player() instanceof ServerPlayer sender)
                    || !GarriLinMod.isBlade(sender.getMainHandItem())) {
                return;
            }
            // For example, 1.4 becomes 1, -0.2 becomes 0, and NaN or infinity becomes 0, so
            // tracking clients never receive an arc outside [0, 1].
            float clamped = Float.isFinite(arc) ? Math.min(Math.max(arc, 0f), 1f) : 0f;
            // The clamped arc is recorded with DrawGuard before it is relayed, so the server state
            // and the broadcast agree.
            DrawGuard.noteResume(sender, clamped);
            // Let the tracking clients resume the draw from the same arc.
            PacketDistributor.sendToPlayersTrackingEntity(sender,
                    new DrawResumePlay(sender.getId(), clamped));
        }
    }

    /** Resume a player's draw from the given arc, for everyone watching. */
    public record DrawResumePlay(int entityId, float arc) implements CustomPacketPayload {
        public static final Type<DrawResumePlay> TYPE = new Type<>(id("draw_resume_play"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DrawResumePlay> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, DrawResumePlay::entityId,
                        ByteBufCodecs.FLOAT, DrawResumePlay::arc,
                        DrawResumePlay::new);

        @Override
        public Type<DrawResumePlay> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // Runs on the client with the server's clamped arc; the entity id names the player who
            // resumed the draw.
            DrawAnimation.remoteResume(entityId, arc);
        }
    }

    /** "Sheathe please" — the server re-checks that the blade is really in hand. */
    public record SheatheStart(float arc) implements CustomPacketPayload {
        public static final Type<SheatheStart> TYPE = new Type<>(id("sheathe_start"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SheatheStart> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.FLOAT, SheatheStart::arc,
                        SheatheStart::new);

        @Override
        public Type<SheatheStart> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // The same main-hand blade check as DrawResume, so neither message is relayed for a
            // player not holding a blade.
            if (!(context.player() instanceof ServerPlayer sender)
                    || !GarriLinMod.isBlade(sender.getMainHandItem())) {
                return;
            }
            // A sheathe the guard rejects is not played to anyone.
            if (!DrawGuard.noteSheathe(sender)) {
                return;
            }
            // Unlike DrawResume, a non-finite arc becomes 1 here, not 0; for example NaN gives 1,
            // 2.5 gives 1 and -1 gives 0.
            float clamped = Float.isFinite(arc) ? Math.min(Math.max(arc, 0f), 1f) : 1f;
            // sendToPlayersTrackingEntity reaches the players who track the sender, not the sender
            // itself.
            PacketDistributor.sendToPlayersTrackingEntity(sender,
                    new SheathePlay(sender.getId(), clamped));
        }
    }

    /** Render the player stowing their blade, for everyone watching. */
    public record SheathePlay(int entityId, float arc) implements CustomPacketPayload {
        public static final Type<SheathePlay> TYPE = new Type<>(id("sheathe_play"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SheathePlay> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, SheathePlay::entityId,
                        ByteBufCodecs.FLOAT, SheathePlay::arc,
                        SheathePlay::new);

        @Override
        public Type<SheathePlay> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // Runs on the client; the entity id is the sheathing player's and the arc has already
            // been clamped by the server.
            DrawAnimation.remoteSheathe(entityId, arc);
        }
    }

    /** The stowed state of an entity's scabbard, synced to the client. */
    public record ScabbardSync(int entityId, byte stowed) implements CustomPacketPayload {
        public static final Type<ScabbardSync> TYPE = new Type<>(id("scabbard_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ScabbardSync> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, ScabbardSync::entityId,
                        ByteBufCodecs.BYTE, ScabbardSync::stowed,
                        ScabbardSync::new);

        @Override
        public Type<ScabbardSync> type() {
            return TYPE;
        }

        void handle(IPayloadContext context) {
            // The stowed byte is passed on exactly as received; its meaning is up to
            // ScabbardLayer.syncStowed.
            ScabbardLayer.syncStowed(entityId, stowed);
        }
    }
}
