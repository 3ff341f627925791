// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's level; ticks entities and block entities, sends particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import com.mojang.datafixers.util.Pair;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkCache = new ServerChunkCache(this);
    /** Players counted asleep at the last {@link #updateSleepingPlayerList}. */
    public int sleepingPlayers;
    /** Ticks every player has been asleep; at 100 the night is slept through. */
    private int sleptFor;
    private LevelData.RespawnData respawnData = new LevelData.RespawnData(GlobalPos.of(OVERWORLD, new BlockPos(0, SEA_LEVEL + 1, 0)), 0.0F, 0.0F);

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerChunkCache getChunkSource() { return chunkCache; }
    public LevelData.RespawnData getRespawnData() { return respawnData; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> found = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) found.add(p);
        return found;
    }

    /** What each player tracks, as the chunk map's entity tracking keeps it: entities within their type's tracking range. */
    private final Map<ServerPlayer, Set<Entity>> tracked = new HashMap<>();

    /** Posts StartTracking for each entity that came into a player's range since the last tick. */
    private void updateTracking() {
        List<ServerPlayer> players = players();
        tracked.keySet().retainAll(players);
        for (ServerPlayer watcher : players) {
            Set<Entity> seen = tracked.computeIfAbsent(watcher, w -> new HashSet<>());
            seen.removeIf(e -> e.isRemoved() || !inTrackingRange(watcher, e));
            for (Entity e : getAllEntities()) {
                if (e != watcher && inTrackingRange(watcher, e) && seen.add(e)) {
                    // The watcher's client gets the entity (the add-entity packet) before the event, as in the game.
                    if (watcher.connection.client != null) watcher.connection.client.addEntity(e);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(watcher, e));
                }
            }
        }
    }

    /** The entities a player tracks, as of the last tick. */
    public Set<Entity> trackedBy(ServerPlayer watcher) {
        return tracked.getOrDefault(watcher, Set.of());
    }

    private static boolean inTrackingRange(ServerPlayer watcher, Entity entity) {
        double range = entity.getType().clientTrackingRange() * 16.0;
        // A square here; Minecraft's chunk map tests a circle of that radius, also capped by the
        // view distance.
        return Math.abs(watcher.getX() - entity.getX()) <= range && Math.abs(watcher.getZ() - entity.getZ()) <= range;
    }

    /** Records the particles; returns how many players they went to. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new SentParticle(options, x, y, z, count, dx, dy, dz, speed));
        // Every player counts here; Minecraft counts only players near enough to receive the
        // particles.
        return players().size();
    }

    /**
     * The first column whose biome passes, searched outward from the start in square rings a horizontal step apart, out to
     * the radius; else none. Biomes here go by column, so the start's height is the only one searched.
     */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> test, BlockPos from, int radius, int horizontalStep, int verticalStep) {
        for (int r = 0; r <= radius; r += horizontalStep) {
            for (int dx = -r; dx <= r; dx += horizontalStep) {
                for (int dz = -r; dz <= r; dz += Math.abs(dx) == r ? horizontalStep : 2 * r) {
                    BlockPos at = from.offset(dx, 0, dz);
                    Holder<Biome> biome = getBiome(at);
                    if (test.test(biome)) return Pair.of(at, biome);
                }
            }
        }
        return null;
    }

    public void updateSleepingPlayerList() {
        int asleep = 0;
        for (ServerPlayer p : players()) if (p.isSleeping()) asleep++;
        sleepingPlayers = asleep;
    }

    /**
     * One game tick: time moves on, every entity that rides nothing ticks and then its passengers
     * ride-tick, block entities tick, removed entities leave, then LevelTickEvent.Post.
     */
    public void tick() {
        BooleanSupplier hasTime = () -> true;
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTime, this));
        gameTime++;
        dayTime++;
        // Once all players (as last counted) have slept 100 ticks, morning comes and they wake.
        if (sleepingPlayers > 0 && players().stream().allMatch(ServerPlayer::isSleeping)) {
            // Minecraft needs only a game-rule percentage of players asleep, each for 100 ticks;
            // here every player must be asleep.
            if (++sleptFor >= 100) {
                dayTime += 24000L - Math.floorMod(dayTime, 24000L);
                players().forEach(ServerPlayer::stopSleeping);
                updateSleepingPlayerList();
            }
        } else {
            sleptFor = 0;
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) continue;
            if (e.isPassenger() && e.getVehicle().isRemoved()) e.stopRiding();
            if (e.isPassenger()) continue;
            e.tick();
            tickPassengers(e);
        }
        tickBlockEntities();
        dropRemovedEntities();
        updateTracking();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTime, this));
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : vehicle.getPassengers()) {
            if (p.isRemoved() || p.getVehicle() != vehicle) {
                p.stopRiding();
                continue;
            }
            p.rideTick();
            tickPassengers(p);
        }
    }
}
