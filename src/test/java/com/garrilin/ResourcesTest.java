/*
 * Checks that the mod has English text for every translation key it uses. It scans the main Java
 * sources for quoted key literals, adds the one concatenated key's two forms, the item group, and
 * a name key for each block, item and entity type in the garrilin namespace. It then translates
 * each key and lists those that come back unchanged.
 */
package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.GameStart;

import org.junit.jupiter.api.Test;

class ResourcesTest {

    /** Every translation key the mod's code builds, and the name of everything it registers, has English text. */
    @Test
    void everyKeyTheModUsesHasEnglishText() throws IOException {
        GameStart.boot(false);
        TreeSet<String> keys = new TreeSet<>();
        // Only quoted literals are matched whose first segment is one of five prefixes followed by
        // .garrilin and lowercase letters, digits, underscores or dots.
        Pattern literal = Pattern.compile("\"((?:message|gui|container|key|itemGroup)\\.garrilin[a-z0-9_.]*)\"");
        // The path is relative to the working directory, so the test needs to run from the project
        // root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                Matcher m = literal.matcher(Files.readString(file));
                while (m.find()) keys.add(m.group(1));
            }
        }
        // The one key built by concatenation: the track modes 1 and 2 the command accepts.
        keys.remove("message.garrilin.sailor_track_");
        keys.add("message.garrilin.sailor_track_1");
        keys.add("message.garrilin.sailor_track_2");
        keys.add("itemGroup.garrilin");
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) if (id.getNamespace().equals("garrilin")) keys.add("block.garrilin." + id.getPath());
        for (Identifier id : BuiltInRegistries.ITEM.keySet()) if (id.getNamespace().equals("garrilin")) keys.add("item.garrilin." + id.getPath());
        for (Identifier id : BuiltInRegistries.ENTITY_TYPE.keySet()) if (id.getNamespace().equals("garrilin")) keys.add("entity.garrilin." + id.getPath());
        List<String> untranslated = new ArrayList<>();
        // A translatable component with no entry for its key renders the key itself, which marks
        // that key as untranslated.
        for (String key : keys) if (Component.translatable(key).getString().equals(key)) untranslated.add(key);
        // The lower bound stops the test from passing because the scan found almost nothing.
        assertTrue(keys.size() > 150, "keys found: " + keys.size());
        assertEquals(List.of(), untranslated);
    }
}
