package com.garrilin.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.blaze3d.platform.Transparency;
import com.mojang.math.Transformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.geometry.UnbakedGeometry;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.context.ContextMap;
import net.neoforged.neoforge.client.model.AbstractUnbakedModel;
import net.neoforged.neoforge.client.model.ExtendedUnbakedGeometry;
import net.neoforged.neoforge.client.model.StandardModelParameters;
import net.neoforged.neoforge.client.model.UnbakedModelLoader;
import net.neoforged.neoforge.client.model.pipeline.QuadBakingVertexConsumer;

import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * Loads Wavefront {@code .obj} models directly from resources. A model file points at an OBJ file:
 *
 * <pre>{@code {
 *   "loader": "garrilin:obj",
 *   "model": "garrilin:models/custom/thing.obj"
 * }}</pre>
 *
 * The {@code model} value is the full resource location of the OBJ file. Textures come from the
 * model's own texture variables, named by the {@code map_Kd} entries of the OBJ's material library.
 *
 * <p>An OBJ is parsed the first time a model using it is read, and cached until the next resource
 * reload ({@code /reload} clears it as it starts, before any model is read).
 */
public final class SimpleObjLoader implements UnbakedModelLoader<SimpleObjLoader.ObjUnbaked>, ResourceManagerReloadListener {

	/**
	 * The one instance serves both as the model loader and as the reload listener, so the cache it
	 * clears is the cache it reads.
	 */
	public static final SimpleObjLoader INSTANCE = new SimpleObjLoader();

	/** Fallback per-corner UVs for faces without texture coordinates. */
	private static final float[] DEFAULT_U = {0.0f, 0.0f, 1.0f, 1.0f};
	private static final float[] DEFAULT_V = {0.0f, 1.0f, 1.0f, 0.0f};

	/**
	 * Keyed by the OBJ resource location, and shared by every model file that points at the same
	 * OBJ. The group filters build new ObjData, so cached entries are never narrowed by one
	 * variant.
	 */
	private final Map<Identifier, ObjData> cache = new ConcurrentHashMap<>();
	/** The resource manager OBJ and MTL files are opened from; replaced on every reload. */
	private ResourceManager manager = Minecraft.getInstance().getResourceManager();

	private SimpleObjLoader() {
	}

	/**
	 * Models are read while the reload prepares, before {@link #onResourceManagerReload} runs, so
	 * the cache is cleared and the manager swapped here first.
	 */
	@Override
	public void prepareSharedState(PreparableReloadListener.SharedState state) {
		onResourceManagerReload(state.resourceManager());
	}

	@Override
	public void onResourceManagerReload(ResourceManager resourceManager) {
		// Cleared before the manager is swapped, so no stale parse outlives the reload.
		cache.clear();
		manager = resourceManager;
	}

	@Override
	public ObjUnbaked read(JsonObject json, JsonDeserializationContext context) throws JsonParseException {
		Identifier obj = Identifier.parse(GsonHelper.getAsString(json, "model"));
		boolean flipV = GsonHelper.getAsBoolean(json, "flip_v", true);
		boolean shade = GsonHelper.getAsBoolean(json, "shade", true);
		boolean doubleSided = GsonHelper.getAsBoolean(json, "double_sided", true);
		// If parsing throws, computeIfAbsent stores nothing, and the next read tries again.
		ObjData data = cache.computeIfAbsent(obj, this::parseObj);
		// Optional whitelist: only these groups are rendered.
		Set<String> only = readGroupSet(json, "groups");
		// Groups dropped from this variant.
		Set<String> handHide = readGroupSet(json, "hand_hide_groups");
		// The filters run in a fixed order: whitelist, then hand_hide_groups, then exclude_groups.
		// An empty "groups" array keeps no faces at all.
		if (only != null) {
			data = filterGroups(data, only, true);
		}
		if (handHide != null) {
			data = filterGroups(data, handHide, false);
		}
		// Further groups dropped even though the OBJ contains them.
		Set<String> without = readGroupSet(json, "exclude_groups");
		if (without != null) {
			data = filterGroups(data, without, false);
		}
		StandardModelParameters parameters = StandardModelParameters.parse(json, context);
		return new ObjUnbaked(parameters, new Geometry(data, flipV, shade, doubleSided));
	}

	/** A list of group names under the given key, or null when the key is absent (no constraint). */
	private static @Nullable Set<String> readGroupSet(JsonObject json, String key) {
		if (!json.has(key)) {
			return null;
		}
		HashSet<String> out = new HashSet<>();
		for (JsonElement entry : GsonHelper.getAsJsonArray(json, key)) {
			out.add(entry.getAsString());
		}
		return out;
	}

	/** Keeps the faces whose group is in (keep=true) or excluded from ({@code keep=false}) the set.
	 *  Position/uv arrays are shared - only the face list changes. */
	private static ObjData filterGroups(ObjData data, Set<String> names, boolean keep) {
		ArrayList<Face> kept = new ArrayList<>();
		for (Face face : data.faces()) {
			if (names.contains(face.group()) == keep) {
				kept.add(face);
			}
		}
		// Only the face list is new. The position and texcoord lists are the cached ones, so face
		// indices still resolve.
		return new ObjData(data.positions(), data.texCoords(), List.copyOf(kept));
	}

	/** A single polygonal face: per-corner indices into the position and texcoord lists, plus the texture slot and group. */
	private record Face(String texture, String group, int[] positions, int[] texCoords) {
	}

	private record ObjData(List<Vector3f> positions, List<float[]> texCoords, List<Face> faces) {
	}

	private ObjData parseObj(Identifier identifier) {
		ArrayList<Vector3f> positions = new ArrayList<>();
		ArrayList<float[]> texCoords = new ArrayList<>();
		ArrayList<Face> faces = new ArrayList<>();
		// Stays empty until an mtllib line is seen, so a usemtl that comes before it falls back to
		// "particle".
		Map<String, String> materials = Map.of();
		// Faces with no usemtl, or with an unknown material, use the "particle" texture slot.
		String currentTexture = "particle";
		String currentGroup = "";

		try (BufferedReader reader = openReader(identifier)) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = splitLine(line);
				if (parts == null) {
					continue;
				}
				switch (parts[0]) {
					case "v" -> positions.add(new Vector3f(f(parts[1]), f(parts[2]), f(parts[3])));
					case "vt" -> texCoords.add(new float[]{f(parts[1]), f(parts[2])});
					// Both groups and objects set the face group. Only the first name counts, so
					// "g a b" puts faces in "a".
					case "g", "o" -> currentGroup = parts[1];
					// A later mtllib replaces the whole material map; it does not merge with the
					// earlier one.
					case "mtllib" -> materials = parseMtl(resolveSibling(identifier, parts[1]));
					case "usemtl" -> currentTexture = materials.getOrDefault(parts[1], "particle");
					// The counts so far are passed so that negative indices resolve against the
					// vertices defined before this face.
					case "f" -> addFace(faces, parts, currentTexture, currentGroup, positions.size(), texCoords.size());
					default -> {
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read OBJ model " + identifier, e);
		}
		return new ObjData(List.copyOf(positions), List.copyOf(texCoords), List.copyOf(faces));
	}

	/** Pulls {@code material -> texture-reference} assignments out of a .mtl; anything without a {@code map_Kd} is ignored. */
	private Map<String, String> parseMtl(Identifier identifier) throws IOException {
		HashMap<String, String> result = new HashMap<>();
		String current = null;
		try (BufferedReader reader = openReader(identifier)) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = splitLine(line);
				if (parts == null) {
					continue;
				}
				if (parts[0].equals("newmtl")) {
					current = parts[1];
				} else if (parts[0].equals("map_Kd") && current != null) {
					// The reference is always last, after option flags like "-o": "map_Kd -o 1 0 0 front".
					String reference = parts[parts.length - 1];
					// Model texture variables may be written with a leading "#".
					result.put(current, reference.startsWith("#") ? reference.substring(1) : reference);
				}
			}
		}
		return result;
	}

	private static void addFace(List<Face> faces, String[] parts, String texture, String group, int positionCount, int texCoordCount) {
		// parts[0] is the "f" keyword itself. Faces with fewer than three corners are skipped.
		int corners = parts.length - 1;
		if (corners < 3) {
			return;
		}
		int[] positions = new int[corners];
		int[] texCoords = new int[corners];
		for (int i = 0; i < corners; i++) {
			// "v/vt/vn" - normals are recomputed per face, so only the first two indices matter.
			String[] vertex = parts[i + 1].split("/");
			positions[i] = index(vertex[0], positionCount);
			// -1 marks a corner without texture coordinates; baking then uses DEFAULT_U/DEFAULT_V.
			texCoords[i] = vertex.length > 1 && !vertex[1].isEmpty() ? index(vertex[1], texCoordCount) : -1;
		}
		// Triangles and quads are stored as they are, because bake pads triangles to four corners.
		// A pentagon becomes three triangles: (0,1,2), (0,2,3), (0,3,4).
		if (corners <= 4) {
			faces.add(new Face(texture, group, positions, texCoords));
			return;
		}
		// Fan into triangles: (0, i, i+1).
		for (int i = 1; i < corners - 1; i++) {
			faces.add(new Face(texture, group,
					new int[]{positions[0], positions[i], positions[i + 1]},
					new int[]{texCoords[0], texCoords[i], texCoords[i + 1]}));
		}
	}

	private static int index(String token, int count) {
		int value = Integer.parseInt(token);
		// Indices are 1-based, and negative values count back from the most recently defined vertex.
		return value < 0 ? count + value : value - 1;
	}

	private static float f(String token) {
		return Float.parseFloat(token);
	}

	private static String[] splitLine(String line) {
		String trimmed = line.trim();
		if (trimmed.isEmpty() || trimmed.charAt(0) == '#') {
			return null;
		}
		String[] parts = trimmed.split("\\s+");
		// A line needs a keyword plus at least one value; comment lines and blank lines are
		// dropped too.
		return parts.length < 2 ? null : parts;
	}

	private BufferedReader openReader(Identifier identifier) throws IOException {
		Resource resource = manager.getResource(identifier)
				.orElseThrow(() -> new IOException("Missing OBJ resource: " + identifier));
		return new BufferedReader(new InputStreamReader(resource.open(), StandardCharsets.UTF_8));
	}

	private static Identifier resolveSibling(Identifier base, String name) {
		if (name.contains(":")) {
			return Identifier.parse(name);
		}
		String path = base.getPath();
		int slash = path.lastIndexOf('/');
		// The MTL is resolved next to the OBJ. For models/custom/thing.obj, "thing.mtl" becomes
		// models/custom/thing.mtl in the same namespace. A name containing ":" is used as a full
		// location instead.
		String folder = slash < 0 ? "" : path.substring(0, slash + 1);
		return Identifier.fromNamespaceAndPath(base.getNamespace(), folder + name);
	}

	/** A parsed OBJ with its model parameters, not yet tied to any particular texture set. */
	public static final class ObjUnbaked extends AbstractUnbakedModel {
		private final Geometry geometry;

		ObjUnbaked(StandardModelParameters parameters, Geometry geometry) {
			super(parameters);
			this.geometry = geometry;
		}

		@Override
		public UnbakedGeometry geometry() {
			return geometry;
		}
	}

	public record Geometry(ObjData data, boolean flipV, boolean shade, boolean doubleSided) implements ExtendedUnbakedGeometry {
		@Override
		public QuadCollection bake(TextureSlots textureSlots, ModelBaker modelBaker, ModelState modelState, ModelDebugName debugName, ContextMap additionalProperties) {
			QuadCollection.Builder builder = new QuadCollection.Builder();
			// Per-bake cache, so each texture slot is resolved once however many faces use it.
			HashMap<String, Material.Baked> materials = new HashMap<>();
			Transformation transformation = modelState.transformation();
			boolean transformed = !transformation.isIdentity();
			// A non-identity state rotates about the block centre, not the origin corner.
			Transformation cornerTransform = transformed ? transformation.blockCenterToCorner() : transformation;
			for (Face face : data.faces()) {
				Material.Baked material = materials.computeIfAbsent(face.texture(),
						texture -> modelBaker.materials().resolveSlot(textureSlots, texture, debugName));
				Vector3f[] positions = new Vector3f[4];
				float[] us = new float[4];
				float[] vs = new float[4];
				for (int i = 0; i < 4; i++) {
					// Quads have four corners; triangles reuse their last one.
					int corner = Math.min(i, face.positions().length - 1);
					Vector3f position = new Vector3f(data.positions().get(face.positions()[corner]));
					if (transformed) {
						Vector4f vec4 = new Vector4f(position, 1.0f);
						cornerTransform.transformPosition(vec4);
						position.set(vec4.x(), vec4.y(), vec4.z());
					}
					positions[i] = position;

					int texCoord = face.texCoords()[corner];
					float u;
					float v;
					if (texCoord >= 0) {
						float[] uv = data.texCoords().get(texCoord);
						u = uv[0];
						// With flip_v on, v is mirrored, so 0.25 becomes 0.75.
						v = flipV ? 1.0f - uv[1] : uv[1];
					} else {
						u = DEFAULT_U[i];
						v = DEFAULT_V[i];
					}
					// Map the 0..1 coordinates into the sprite's region of the atlas.
					us[i] = material.sprite().getU(u);
					vs[i] = material.sprite().getV(v);
				}

				// The normal comes from the first three corners using counter-clockwise winding. A
				// near-zero cross product (collinear corners) falls back to straight up.
				Vector3f normal = new Vector3f(positions[1]).sub(positions[0]).cross(new Vector3f(positions[2]).sub(positions[0]));
				if (normal.lengthSquared() > 1.0e-8f) {
					normal.normalize();
				} else {
					normal.set(0.0f, 1.0f, 0.0f);
				}

				// Faces are always unculled, so they are never hidden by neighbouring blocks.
				builder.addUnculledFace(bakeQuad(modelBaker, material, positions, us, vs, normal, this.shade, false));
				if (this.doubleSided) {
					builder.addUnculledFace(bakeQuad(modelBaker, material, positions, us, vs, normal, this.shade, true));
				}
			}
			return builder.build();
		}

		private static BakedQuad bakeQuad(ModelBaker modelBaker, Material.Baked material, Vector3f[] positions, float[] us, float[] vs, Vector3f normal, boolean shade, boolean reversed) {
			float nx = reversed ? -normal.x() : normal.x();
			float ny = reversed ? -normal.y() : normal.y();
			float nz = reversed ? -normal.z() : normal.z();
			QuadBakingVertexConsumer quadBaker = new QuadBakingVertexConsumer();
			Transparency transparency = material.forceTranslucent() ? Transparency.TRANSLUCENT : material.sprite().transparency();
			quadBaker.setSprite(material, transparency);
			// -1 means no tint is applied.
			quadBaker.setTintIndex(-1);
			quadBaker.setShade(shade);
			// The face direction is the axis nearest the normal.
			quadBaker.setDirection(Direction.getApproximateNearest(nx, ny, nz));
			for (int i = 0; i < 4; i++) {
				// The back face walks the corners in reverse order: 0, 3, 2, 1.
				int corner = reversed ? (4 - i) & 3 : i;
				quadBaker.addVertex(positions[corner].x(), positions[corner].y(), positions[corner].z());
				quadBaker.setColor(255, 255, 255, 255);
				quadBaker.setUv(us[corner], vs[corner]);
				quadBaker.setNormal(nx, ny, nz);
			}
			return quadBaker.bakeQuad(modelBaker.interner());
		}
	}
}
