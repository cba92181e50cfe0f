// Stand-in for Minecraft's class of this name.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        // The overlay argument is dropped here, while the game keeps it on the bar.
        super(name, color);
    }

    public void m_6543_(ServerPlayer player) {
        if (players.add(player) && player.bossBars.add(this)) player.show("boss bar shown: " + name);
    }

    public Collection<ServerPlayer> m_8324_() {
        return new ArrayList<>(players);
    }

    public void m_7706_() {
        for (ServerPlayer player : players) {
            if (player.bossBars.remove(this)) player.show("boss bar hidden: " + name);
        }
        players.clear();
    }
}
