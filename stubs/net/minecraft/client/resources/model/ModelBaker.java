// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelBaker: what geometry needs while baking (materials, an interner).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class ModelBaker {
    private final MaterialBaker materials = new MaterialBaker();
    private final Interner interner = new Interner();

    public MaterialBaker materials() { return materials; }

    public Interner interner() { return interner; }

    /** Shares equal corner positions between quads. */
    public static class Interner {
        private final Map<Vector3fc, Vector3fc> vectors = new HashMap<>();

        public Vector3fc vector(Vector3fc v) {
            return vectors.computeIfAbsent(new Vector3f(v), k -> k);
        }
    }
}
