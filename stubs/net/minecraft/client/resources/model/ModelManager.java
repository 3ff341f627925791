// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager: reads model JSON from the resources, bakes standalone models, keeps block models.
package net.minecraft.client.resources.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.geometry.UnbakedGeometry;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.neoforge.client.model.StandardModelParameters;
import net.neoforged.neoforge.client.model.UnbakedModelLoader;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class ModelManager {
    private static final Gson GSON = new Gson();
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();
    private final Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> standalone = new LinkedHashMap<>();
    private final Map<StandaloneModelKey<?>, Object> baked = new HashMap<>();
    private final Map<Identifier, UnbakedModelLoader<?>> loaders = new LinkedHashMap<>();

    public <T> void registerStandalone(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
        standalone.put(key, model);
    }

    public void registerLoader(Identifier id, UnbakedModelLoader<?> loader) {
        if (loaders.putIfAbsent(id, loader) != null) throw new IllegalStateException("Duplicate model loader " + id);
    }

    public Map<Identifier, UnbakedModelLoader<?>> loaders() {
        return loaders;
    }

    /** Bakes every registered standalone model, as the model reload does. */
    public void bakeStandaloneModels() {
        baked.clear();
        for (Map.Entry<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> e : standalone.entrySet()) {
            baked.put(e.getKey(), e.getValue().bake(this));
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) baked.get(key);
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }

    /** Reads assets/NS/models/PATH.json; a "loader" entry hands it to that registered loader. Null when missing. */
    @Nullable
    public UnbakedModel read(Identifier model) {
        Identifier file = Identifier.fromNamespaceAndPath(model.getNamespace(), "models/" + model.getPath() + ".json");
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(file);
        if (resource.isEmpty()) return null;
        JsonObject json;
        try (Reader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Could not read model " + file, e);
        }
        JsonDeserializationContext context = new JsonDeserializationContext() {
            @Override
            public <T> T deserialize(JsonElement element, Type type) {
                return GSON.fromJson(element, type);
            }
        };
        if (json.has("loader")) {
            Identifier loaderId = Identifier.parse(json.get("loader").getAsString());
            UnbakedModelLoader<?> loader = loaders.get(loaderId);
            if (loader == null) throw new IllegalStateException("Model " + model + " names unknown loader " + loaderId);
            return loader.read(json, context);
        }
        StandardModelParameters parameters = StandardModelParameters.parse(json, context);
        UnbakedGeometry geometry = json.has("elements") ? elements(json.getAsJsonArray("elements")) : null;
        return new UnbakedModel() {
            @Override public UnbakedGeometry geometry() { return geometry; }
            @Override public TextureSlots textureSlots() { return parameters.textureSlots(); }
            @Override public Identifier parent() { return parameters.parent(); }
        };
    }

    /** Bakes a model file and its parents into quads; a model with no geometry anywhere bakes empty. */
    public QuadCollection bakeQuads(Identifier model) {
        Map<String, String> textures = new HashMap<>();
        UnbakedGeometry geometry = null;
        Identifier at = model;
        for (int depth = 0; at != null && depth < 32; depth++) {
            UnbakedModel read = read(at);
            if (read == null) break;
            if (geometry == null) geometry = read.geometry();
            at = read.parent();
            read.textureSlots().references().forEach(textures::putIfAbsent);
        }
        if (geometry == null) return QuadCollection.EMPTY;
        return geometry.bake(new TextureSlots(textures), new ModelBaker(), ModelState.IDENTITY, model::toString);
    }

    private static UnbakedGeometry elements(JsonArray elements) {
        // Only from, to and each face's texture are read here; element rotation, face uv, cullface
        // and tintindex, which Minecraft honours, are ignored, so every face is unculled, solid
        // and spans its whole sprite.
        return (slots, baker, state, name) -> {
            QuadCollection.Builder builder = new QuadCollection.Builder();
            for (JsonElement e : elements) {
                JsonObject element = e.getAsJsonObject();
                Vector3f from = vector(element.getAsJsonArray("from")).div(16.0F);
                Vector3f to = vector(element.getAsJsonArray("to")).div(16.0F);
                JsonObject faces = element.getAsJsonObject("faces");
                if (faces == null) continue;
                for (Map.Entry<String, JsonElement> face : faces.entrySet()) {
                    Direction side = Direction.valueOf(face.getKey().toUpperCase(Locale.ROOT));
                    String texture = face.getValue().getAsJsonObject().has("texture")
                            ? face.getValue().getAsJsonObject().get("texture").getAsString() : "#particle";
                    var material = baker.materials().resolveSlot(slots, texture.startsWith("#") ? texture.substring(1) : texture, name);
                    builder.addUnculledFace(BakedQuad.face(from, to, side, material.sprite(), ChunkSectionLayer.SOLID));
                }
            }
            return builder.build();
        };
    }

    private static Vector3f vector(JsonArray a) {
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }
}
