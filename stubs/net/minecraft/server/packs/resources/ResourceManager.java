// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: finds resources by id (here on the class path).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface ResourceManager {
    Optional<Resource> getResource(Identifier location);

    default InputStream open(Identifier location) throws IOException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString())).open();
    }

    /** Stand-in: resources at root/namespace/path on the class path; root "assets" for the client, "data" for the server. */
    static ResourceManager onClassPath(String root) {
        return location -> {
            URL url = ResourceManager.class.getClassLoader().getResource(root + "/" + location.getNamespace() + "/" + location.getPath());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }
}
