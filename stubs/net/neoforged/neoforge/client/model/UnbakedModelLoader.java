// Stand-in for NeoForge's net.neoforged.neoforge.client.model.UnbakedModelLoader: reads a model JSON naming this loader.
package net.neoforged.neoforge.client.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import net.minecraft.client.resources.model.UnbakedModel;

public interface UnbakedModelLoader<T extends UnbakedModel> {
    T read(JsonObject json, JsonDeserializationContext context) throws JsonParseException;
}
