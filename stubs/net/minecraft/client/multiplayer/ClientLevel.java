// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of a level: mirrored entities, the server's blocks, its own block entities, particles.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final Level server;
    private final ClientChunkCache chunkCache = new ClientChunkCache(this);
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ClientLevel(Minecraft minecraft, Level server) {
        super(true);
        this.minecraft = minecraft;
        this.server = server;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> found = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p && !p.isRemoved()) found.add(p);
        return found;
    }

    /** Blocks come from the server level, as chunk updates would bring them. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    /** The client does not change blocks itself; the server's change reaches it. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Always false in this stub, unlike Minecraft's client level, which sets the block in its
        // own chunk.
        return false;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public Map<BlockPos, BlockEntity> blockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    /** Block entities as the client knows them, kept by the mirroring. */
    Map<BlockPos, BlockEntity> clientBlockEntities() {
        return blockEntities;
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkCache;
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(options, x, y, z, dx, dy, dz);
        minecraft.particleEngine.createParticle(options, x, y, z, dx, dy, dz);
    }

    /** One client tick of the level: LevelTickEvent.Pre, game time from the server, entities ticked (riders after their vehicle), LevelTickEvent.Post. */
    public void tickEntities() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(() -> true, this));
        gameTime = server.getGameTime();
        dayTime = server.getDayTime();
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            entity.tick();
            tickPassengers(entity);
        }
        dropRemovedEntities();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(() -> true, this));
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity rider : List.copyOf(vehicle.getPassengers())) {
            if (rider.isRemoved() || rider.getVehicle() != vehicle) continue;
            rider.rideTick();
            tickPassengers(rider);
        }
    }

    void removeGone() {
        dropRemovedEntities();
    }
}
