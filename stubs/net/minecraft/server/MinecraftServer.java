// Stand-in for Minecraft's class of this name.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MinecraftServer {
    /**
     * Not a Minecraft field; it maps player names to UUIDs.
     */
    public final Map<String, UUID> profiles = new HashMap<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }
}
