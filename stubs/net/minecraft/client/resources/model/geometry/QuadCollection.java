// Stand-in for Minecraft's net.minecraft.client.resources.model.geometry.QuadCollection: a model's baked quads, culled by face or not.
package net.minecraft.client.resources.model.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;

public class QuadCollection {
    public static final QuadCollection EMPTY = new QuadCollection(List.of(), new EnumMap<>(Direction.class));
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;

    QuadCollection(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled) {
        this.unculled = unculled;
        this.culled = culled;
    }

    public List<BakedQuad> getAll() {
        List<BakedQuad> all = new ArrayList<>(unculled);
        for (List<BakedQuad> quads : culled.values()) all.addAll(quads);
        return Collections.unmodifiableList(all);
    }

    /**
     * This builder has no way to add culled faces, unlike Minecraft's, so every collection it
     * builds is unculled.
     */
    public static class Builder {
        private final List<BakedQuad> unculled = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

        public Builder addUnculledFace(BakedQuad quad) {
            unculled.add(quad);
            return this;
        }

        public QuadCollection build() {
            return new QuadCollection(List.copyOf(unculled), new EnumMap<>(culled));
        }
    }
}
