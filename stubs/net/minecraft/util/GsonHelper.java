// Stand-in for Minecraft's net.minecraft.util.GsonHelper: typed reads from a JSON object.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private static JsonElement need(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null) throw new JsonSyntaxException("Missing " + key);
        return e;
    }

    public static String getAsString(JsonObject json, String key) {
        JsonElement e = need(json, key);
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a string");
        return e.getAsString();
    }

    public static boolean getAsBoolean(JsonObject json, String key, boolean fallback) {
        JsonElement e = json.get(key);
        // An object or JSON null value throws Gson's UnsupportedOperationException here, where the
        // game throws JsonSyntaxException.
        return e == null ? fallback : e.getAsBoolean();
    }

    public static JsonArray getAsJsonArray(JsonObject json, String key) {
        JsonElement e = need(json, key);
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + key + " to be an array");
        return e.getAsJsonArray();
    }
}
