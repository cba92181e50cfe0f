// Stand-in for Minecraft's class of this name.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource m_269104_(Entity direct, Entity cause) {
        return new DamageSource("indirectMagic", direct, cause);
    }

    public DamageSource m_269425_() {
        return new DamageSource("magic", null, null);
    }
}
