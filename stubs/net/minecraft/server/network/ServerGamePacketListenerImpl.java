// Stand-in for Minecraft's class of this name.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Records the packet text on the player instead of sending it.
     */
    public void m_9829_(Packet<?> packet) {
        player.show(packet.toString());
    }
}
