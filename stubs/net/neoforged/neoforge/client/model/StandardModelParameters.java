// Stand-in for NeoForge's net.neoforged.neoforge.client.model.StandardModelParameters: a model JSON's parent and texture variables.
package net.neoforged.neoforge.client.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public record StandardModelParameters(@Nullable Identifier parent, Map<String, String> textures) {
    /**
     * Reads only parent and textures and ignores context, while NeoForge's parser also reads
     * display transforms, ambient occlusion and GUI light.
     */
    public static StandardModelParameters parse(JsonObject json, JsonDeserializationContext context) {
        Identifier parent = json.has("parent") ? Identifier.parse(json.get("parent").getAsString()) : null;
        Map<String, String> textures = new HashMap<>();
        if (json.has("textures")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("textures").entrySet()) {
                textures.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return new StandardModelParameters(parent, textures);
    }

    public TextureSlots textureSlots() {
        return new TextureSlots(textures);
    }
}
