// Stand-in for Minecraft's class of this name.
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
    public int m_19564_() {
        return amplifier;
    }
}
