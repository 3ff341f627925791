// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: the payload table, and delivery by encode + decode + handler in one process.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Entry<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            String version, boolean toServer, boolean toClient) {
    }

    private static final Map<Identifier, Entry<?>> PAYLOADS = new LinkedHashMap<>();
    /** How many payloads went each way, by "type id -> server|client", for reports and tests. */
    public static final Map<String, Integer> DELIVERED = new TreeMap<>();
    private static ServerPlayer localPlayer;
    private static Supplier<? extends Player> clientPlayer;

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version,
            boolean toServer, boolean toClient) {
        if (PAYLOADS.putIfAbsent(type.id(), new Entry<>(codec, handler, version, toServer, toClient)) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
    }

    public static int registeredPayloads() {
        return PAYLOADS.size();
    }

    /** Set by the start: the server player the client plays as, and the client's own player (null supplier: no client). */
    public static void connect(ServerPlayer local, Supplier<? extends Player> client) {
        localPlayer = local;
        clientPlayer = client;
    }

    /** Client to server (ClientPacketDistributor's entry): handled with the local ServerPlayer as sender. */
    public static void sendToServer(CustomPacketPayload payload) {
        if (localPlayer == null) throw new IllegalStateException("No server to send " + payload.type().id() + " to");
        deliver(payload, true, localPlayer);
    }

    /** Server to one player: handled on the client when it is the player the client plays as. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Payloads to any other player are encoded and counted, but no handler runs for them.
        deliver(payload, false, player == localPlayer && clientPlayer != null ? clientPlayer.get() : null);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        Identifier id = payload.type().id();
        Entry<T> entry = (Entry<T>) PAYLOADS.get(id);
        if (entry == null) throw new IllegalStateException("Unregistered payload " + id);
        if (toServer ? !entry.toServer : !entry.toClient) {
            throw new IllegalStateException("Payload " + id + " is not registered to go to the " + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        entry.codec.encode(buffer, (T) payload);
        T received = entry.codec.decode(buffer);
        if (buffer.readableBytes() != 0) throw new IllegalStateException(buffer.readableBytes() + " bytes left unread of " + id);
        DELIVERED.merge(id + " -> " + (toServer ? "server" : "client"), 1, Integer::sum);
        // Runs the handler at once, inside the send call. NeoForge runs it later, after the packet
        // arrives.
        if (receiver != null) entry.handler.handle(received, () -> receiver);
    }
}
