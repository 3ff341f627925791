// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: the registered particle providers and the live particles, ticked and extracted each frame.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import org.jetbrains.annotations.Nullable;

public class ParticleEngine {
    private final Minecraft minecraft;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // Sprites are read from the resource manager once, when the provider is registered, so a
        // later resource reload doesn't change them; Minecraft's engine fills its sprite sets
        // again on each reload.
        providers.put(type, registration.create(spriteSet(type)));
    }

    /** The sprites named by assets/NS/particles/PATH.json ("textures"), one sprite per entry; the type's own name when there is no file. */
    private SpriteSet spriteSet(ParticleType<?> type) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        Identifier atlas = Identifier.withDefaultNamespace("textures/atlas/particles.png");
        if (id != null) {
            Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
            var resource = minecraft.getResourceManager().getResource(file);
            if (resource.isPresent()) {
                try (var reader = new java.io.InputStreamReader(resource.get().open(), java.nio.charset.StandardCharsets.UTF_8)) {
                    var json = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("textures")) {
                        for (var t : json.getAsJsonArray("textures")) sprites.add(new TextureAtlasSprite(atlas, Identifier.parse(t.getAsString())));
                    }
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("Could not read " + file, e);
                }
            }
            if (sprites.isEmpty()) sprites.add(new TextureAtlasSprite(atlas, id));
        } else {
            sprites.add(new TextureAtlasSprite(atlas, Identifier.withDefaultNamespace("missingno")));
        }
        return new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                // A lifetime of 0 or less gives the first sprite, and an age past the lifetime
                // gives the last; Minecraft's sprite set divides by the lifetime with no such
                // clamp.
                return sprites.get(lifetime <= 0 ? 0 : Math.min(sprites.size() - 1, age * (sprites.size() - 1) / lifetime));
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return sprites.get(random.nextInt(sprites.size()));
            }

            @Override
            public TextureAtlasSprite first() {
                return sprites.get(0);
            }
        };
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null || minecraft.level == null) return null;
        Particle particle = provider.createParticle(options, minecraft.level, x, y, z, dx, dy, dz, random);
        if (particle != null) add(particle);
        return particle;
    }

    /** The live particles. */
    public List<Particle> particles() {
        return particles;
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        for (Particle particle : particles) {
            if (particle instanceof SingleQuadParticle quad) quad.extract(state, camera, partialTick);
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
