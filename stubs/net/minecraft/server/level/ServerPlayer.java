// Stand-in for Minecraft's class of this name.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final MinecraftServer f_8924_;
    public final List<String> received = new ArrayList<>();
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        f_8924_ = server;
    }

    /** A player keeps the UUID of its profile on this server from one login to the next. */
    @Override
    public UUID m_20148_() {
        return f_8924_.profiles.computeIfAbsent(name, name -> UUID.randomUUID());
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** What reaches this player's client: kept, and printed as a line starting with the name. */
    public void show(String what) {
        // Drops § codes before storing, so received lines are plain text, unlike what a client is
        // sent.
        String line = what.replaceAll("§.", "");
        received.add(line);
        System.out.println(name + " <- " + line);
    }

    @Override
    public void m_6885_() {
        show("abilities: may fly " + m_150110_().f_35936_ + ", flying " + m_150110_().f_35935_);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        show((actionBar ? "action bar: " : "message: ") + message.getString());
    }

    @Override
    public void m_213846_(Component message) {
        show("message: " + message.getString());
    }
}
