// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: the vanilla smelting recipes plus the data/*/recipe/*.json files on the class path.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import com.google.gson.Gson;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private static final ResourceKey<net.minecraft.core.Registry<Recipe<?>>> RECIPE =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));
    private static RecipeManager loaded;
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /** The server's recipes (one set for every level here), loaded on first use after registration. */
    public static RecipeManager forLevel(Level level) {
        // The one instance serves every level and is never rebuilt, and the level argument is
        // ignored; in the game the server owns the recipes and reloads them with its data packs.
        if (loaded == null) loaded = load();
        return loaded;
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        }
        return Optional.empty();
    }

    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        // Unlike the game's check, which remembers the last matched recipe and tries it first,
        // this one scans the whole list on every call.
        return (input, level) -> forLevel(level).getRecipeFor(type, input, level);
    }

    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, net.minecraft.server.level.ServerLevel level);
    }

    private static RecipeManager load() {
        RecipeManager manager = new RecipeManager();
        // Only these four smelting recipes are built in code; the game loads all of its recipes
        // from data files.
        manager.smelting("iron_ingot_from_smelting_raw_iron", Items.RAW_IRON, Items.IRON_INGOT, 0.7F);
        manager.smelting("stone", Items.COBBLESTONE, Items.STONE, 0.1F);
        manager.smelting("sponge", Items.WET_SPONGE, Items.SPONGE, 0.15F);
        manager.smelting("charcoal", Items.OAK_LOG, Items.CHARCOAL, 0.15F);
        Map<Identifier, Map<String, Object>> files = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = RecipeManager.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) findRecipeFiles(roots.nextElement(), files);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list recipe files", e);
        }
        files.forEach((id, json) -> {
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse((String) json.get("type")));
            // An unknown type here stops the whole load, where the game logs the bad file and
            // skips only that recipe.
            if (serializer == null) throw new IllegalStateException("Unknown recipe type in " + id + ": " + json.get("type"));
            manager.recipes.add(new RecipeHolder<>(ResourceKey.create(RECIPE, id), serializer.codec().read(json)));
        });
        return manager;
    }

    private void smelting(String id, Item input, Item result, float experience) {
        recipes.add(new RecipeHolder<>(ResourceKey.create(RECIPE, Identifier.withDefaultNamespace(id)),
                new SmeltingRecipe(input, result, experience, 200)));
    }

    /** Every data/<namespace>/recipe/<path>.json under one class path root (a directory or a jar). */
    @SuppressWarnings("unchecked")
    private static void findRecipeFiles(URL root, Map<Identifier, Map<String, Object>> into) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(root.getProtocol())) {
            try (var jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) names.add(e.nextElement().getName());
            }
        } else if ("file".equals(root.getProtocol())) {
            Path base;
            try {
                base = Paths.get(root.toURI()).getParent();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> walk = Files.walk(base.resolve("data"))) {
                walk.filter(Files::isRegularFile).forEach(p -> names.add(base.relativize(p).toString().replace('\\', '/')));
            }
        }
        for (String name : names) {
            String[] parts = name.split("/", 4);
            if (parts.length < 4 || !parts[0].equals("data") || !parts[2].equals("recipe") || !parts[3].endsWith(".json")) continue;
            Identifier id = Identifier.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
            URL url = RecipeManager.class.getClassLoader().getResource(name);
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                // The first class path root holding an id keeps it; in the game a later data pack
                // overrides an earlier one.
                into.putIfAbsent(id, new Gson().fromJson(reader, Map.class));
            }
        }
    }
}
