// Stand-in for Minecraft's net.minecraft.client.resources.model.sprite.TextureSlots: a model's texture variables and the materials they name.
package net.minecraft.client.resources.model.sprite;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public class TextureSlots {
    public static final Identifier BLOCK_ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private final Map<String, String> references;

    public TextureSlots(Map<String, String> references) {
        this.references = new HashMap<>(references);
    }

    public Map<String, String> references() {
        return references;
    }

    /** Follows "#name" references to a texture; null when the slot is unset. */
    @Nullable
    public Material getMaterial(String name) {
        String value = references.get(name);
        for (int hops = 0; value != null && value.startsWith("#") && hops < 16; hops++) {
            value = references.get(value.substring(1));
        }
        return value == null ? null : new Material(BLOCK_ATLAS, Identifier.parse(value));
    }
}
