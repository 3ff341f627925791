// Stand-in for Minecraft's net.minecraft.world.level.Level: entities in a list, blocks in a map, time, random, recorded sounds and particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public static final int SEA_LEVEL = 63;

    /** A sound played at a spot; {@code except} is the player who plays it locally instead. */
    public record PlayedSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    /** Particles spawned or sent; {@code count} 0 means one particle moving along (dx, dy, dz) at {@code speed}. */
    public record SentParticle(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { }
    /** A numbered level event (sound or effect id) at a block. */
    public record LevelEvent(int type, BlockPos pos, int data) { }

    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SentParticle> particles = new ArrayList<>();
    public final List<LevelEvent> levelEvents = new ArrayList<>();

    private final boolean clientSide;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Heights set in each column (x, z), for the heightmaps. */
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /**
     * Seeded with 0, so every run draws the same numbers; Minecraft's level random is unseeded.
     */
    protected final RandomSource random = RandomSource.create(0L);
    protected long gameTime;
    protected long dayTime;
    private final ChunkSource chunkSource = new ChunkSource(this);
    private final DamageSources damageSources = new DamageSources();
    /** The one biome of a level with no generated terrain (ocean unless a test sets another). */
    public Holder<Biome> biome = Biomes.OCEAN;
    /**
     * Always normal here; Minecraft's level takes the difficulty from the world's settings.
     */
    private final Difficulty difficulty = Difficulty.NORMAL;
    private FuelValues fuelValues;

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    public boolean isClientSide() { return clientSide; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { this.dayTime = time; }
    /** Day: the first half of each 24000-tick day. */
    public boolean isBrightOutside() { return Math.floorMod(dayTime, 24000L) < 12000L; }
    /**
     * Always the overworld here, unlike Minecraft, where each level reports its own dimension.
     */
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    public DimensionType dimensionType() { return DimensionType.OVERWORLD; }
    /**
     * Always null here, unlike Minecraft's server-side level, which returns its server.
     */
    public MinecraftServer getServer() { return null; }
    /**
     * Always empty here; Minecraft's level gives its loaded registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public DamageSources damageSources() { return damageSources; }
    /** A generated column's biome follows its ground: land, the sea, or the deep ocean past a deep bed. */
    public Holder<Biome> getBiome(BlockPos pos) {
        if (!generated) return biome;
        int ground = ground(pos.getX(), pos.getZ());
        return ground > SEA_LEVEL ? Biomes.PLAINS : ground > SEA_LEVEL - 20 ? Biomes.OCEAN : Biomes.DEEP_OCEAN;
    }

    public FuelValues fuelValues() {
        if (fuelValues == null) fuelValues = FuelValues.vanillaBurnTimes();
        return fuelValues;
    }

    /** The level's difficulty, with the moon's brightness from the day count (full moon on day 0). */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        float[] moon = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};
        // Inhabited time is always 0 here; Minecraft reads it from the chunk.
        return new DifficultyInstance(difficulty, dayTime, 0L, moon[(int) Math.floorMod(dayTime / 24000L, 8L)]);
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity) || entity.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    /** Entities not removed, in the order they joined. */
    public List<Entity> getAllEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) live.add(e);
        return live;
    }

    /** An entity, or a part of a multipart entity, by id. */
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        for (PartEntity<?> p : getPartEntities()) if (p.getId() == id) return p;
        return null;
    }

    /** The parts of the multipart entities here (NeoForge's searches include them). */
    public Collection<PartEntity<?>> getPartEntities() {
        List<PartEntity<?>> parts = new ArrayList<>();
        for (Entity e : entities) {
            if (e.isRemoved() || !e.isMultipartEntity() || e.getParts() == null) continue;
            for (PartEntity<?> p : e.getParts()) if (p != null && !p.isRemoved()) parts.add(p);
        }
        return parts;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        if (!type.isAssignableFrom(PartEntity.class) && !PartEntity.class.isAssignableFrom(type)) return found;
        for (PartEntity<?> p : getPartEntities()) {
            if (type.isInstance(p) && p.getBoundingBox().intersects(box) && filter.test(type.cast(p))) found.add(type.cast(p));
        }
        return found;
    }

    /** Every live entity, walked by box. */
    public LevelEntityGetter<Entity> getEntities() {
        return (box, action) -> {
            for (Entity e : entities) if (!e.isRemoved() && e.getBoundingBox().intersects(box)) action.accept(e);
        };
    }

    public List<? extends Player> players() {
        List<Player> found = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) found.add(p);
        return found;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** The nearest non-spectator player within {@code distance} (any distance when negative). */
    public Player getNearestPlayer(Entity from, double distance) {
        Player best = null;
        double bestSqr = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            if (p.isSpectator()) continue;
            double d = p.distanceToSqr(from);
            if (d < bestSqr) { bestSqr = d; best = p; }
        }
        return best;
    }

    /** Drops removed entities, telling listeners they left. */
    protected void dropRemovedEntities() {
        List<Entity> gone = new ArrayList<>();
        for (Entity e : entities) if (e.isRemoved()) gone.add(e);
        entities.removeAll(gone);
        for (Entity e : gone) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? unset(pos) : state;
    }

    /** Whether a fresh normal world's generator laid its terrain here (none by default). */
    public boolean generated;
    /** How far from the spawn (the origin) the generated land reaches, and where its sea turns to deep ocean. */
    private static final int LAND = 256, DEEP_SEA = 512;

    /** The top (exclusive) of a generated column's ground: land round the spawn, a sea bed beyond it, a deeper one further out. */
    private static int ground(int x, int z) {
        double out = Math.sqrt((double) x * x + (double) z * z);
        return out <= LAND ? SEA_LEVEL + 1 : out <= DEEP_SEA ? SEA_LEVEL - 13 : SEA_LEVEL - 33;
    }

    /** What stands where no block was set: the generated ground and its sea up to below the sea level, else air. */
    private BlockState unset(BlockPos pos) {
        if (!generated) return Blocks.AIR.defaultBlockState();
        if (pos.getY() < ground(pos.getX(), pos.getZ())) return Blocks.STONE.defaultBlockState();
        return pos.getY() < SEA_LEVEL ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** Sets a block (flags are accepted and not needed here); makes or drops its block entity. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long column = columnKey(pos.getX(), pos.getZ());
        if (state.isAir() && unset(pos).isAir()) {
            blocks.remove(pos);
            TreeSet<Integer> ys = columns.get(column);
            if (ys != null) ys.remove(pos.getY());
        } else {
            blocks.put(pos, state);
            columns.computeIfAbsent(column, k -> new TreeSet<>()).add(pos.getY());
        }
        BlockEntity had = blockEntities.get(pos);
        if (had != null && (old.getBlock() != state.getBlock() || !(state.getBlock() instanceof EntityBlock))) {
            had.setRemoved();
            blockEntities.remove(pos);
            had = null;
        }
        if (state.getBlock() instanceof EntityBlock maker) {
            if (had != null) {
                had.setBlockState(state);
            } else {
                BlockEntity made = maker.newBlockEntity(pos, state);
                if (made != null) {
                    made.setLevel(this);
                    blockEntities.put(pos, made);
                }
            }
        }
        return true;
    }


    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /** Breaks a block (level event 2001, its break effect); no loot tables here, so nothing drops. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(2001, pos, 0);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Every block entity, by position. */
    public Map<BlockPos, BlockEntity> blockEntities() { return Collections.unmodifiableMap(blockEntities); }

    /** Runs the ticker each block entity's block hands out. */
    public void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock maker) tick(maker.getTicker(this, state, be.getType()), be, state);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(BlockEntityTicker<T> ticker, BlockEntity be, BlockState state) {
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, (T) be);
    }

    private static long columnKey(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    /** One above the highest block in the column that the heightmap counts, or the bottom of the world. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = MIN_Y;
        TreeSet<Integer> ys = columns.get(columnKey(x, z));
        if (ys != null) {
            for (int y : ys.descendingSet()) {
                if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                    top = y + 1;
                    break;
                }
            }
        }
        for (int y = SEA_LEVEL; generated && y >= top; y--) {
            BlockPos at = new BlockPos(x, y, z);
            if (!blocks.containsKey(at) && type.isOpaque().test(getBlockState(at))) return y + 1;
        }
        return top;
    }

    public int getSeaLevel() { return SEA_LEVEL; }
    public boolean isOutsideBuildHeight(int y) { return y < MIN_Y || y >= MAX_Y; }
    /**
     * Every chunk counts as present and every in-height position as loaded here; Minecraft checks
     * which chunks are loaded.
     */
    public boolean hasChunk(int x, int z) { return true; }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos.getY()); }
    public LevelChunk getChunk(int x, int z) { return new LevelChunk(this, x, z); }
    public ChunkSource getChunkSource() { return chunkSource; }

    // ---- sounds, particles, events (recorded)

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        if (clientSide) sounds.add(new PlayedSound(null, x, y, z, sound, source, volume, pitch));
    }

    /**
     * Recorded on either side; Minecraft's server level ignores this call.
     */
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new SentParticle(options, x, y, z, 0, dx, dy, dz, 0.0));
    }

    public void levelEvent(int type, BlockPos pos, int data) { levelEvents.add(new LevelEvent(type, pos.immutable(), data)); }
}
