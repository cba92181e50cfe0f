// Stand-in for Minecraft's class of this name.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public AbstractArrow.Pickup f_36705_ = Pickup.DISALLOWED;

    protected AbstractArrow(Level level, double x, double y, double z) {
        super(level, 0.5F);
        m_6027_(x, y, z);
    }
}
