// Stand-in for Minecraft's class of this name.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    public Component name;
    public BossBarColor color;
    public float progress = 1.0F;

    protected BossEvent(Component name, BossBarColor color) {
        this.name = name;
        this.color = color;
    }

    /**
     * These three setters ignore their flag here, while the game stores it on the bar.
     */
    public BossEvent m_7003_(boolean darkenScreen) {
        return this;
    }

    public BossEvent m_7006_(boolean playBossMusic) {
        return this;
    }

    public BossEvent m_7005_(boolean createWorldFog) {
        return this;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }

    public void m_6456_(Component name) {
        this.name = name;
    }

    public void m_6451_(BossBarColor color) {
        this.color = color;
    }
}
