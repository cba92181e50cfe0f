// Stand-in for Minecraft's class of this name.
package net.minecraft.server;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    /** Reads data/NAMESPACE/advancements/PATH.json from the classpath, as a data pack would give it. */
    public Advancement m_136041_(ResourceLocation id) {
        return loaded.computeIfAbsent(id, key -> {
            String file = "/data/" + key.namespace() + "/advancements/" + key.path() + ".json";
            try (InputStream in = ServerAdvancementManager.class.getResourceAsStream(file)) {
                if (in == null) return null;
                var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // Only the criterion names are kept. Parent, display, rewards and requirements in
                // the JSON are ignored, unlike the game.
                return new Advancement(key, json.getAsJsonObject("criteria").keySet());
            } catch (java.io.IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
