// Stand-in for Minecraft's class of this name.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Snowball extends Projectile {
    /** Thrown by the shooter: from its eyes, owned by it. */
    public Snowball(Level level, LivingEntity shooter) {
        super(level, 0.25F);
        Vec3 eyes = shooter.m_146892_();
        m_6027_(eyes.f_82479_, eyes.f_82480_ - 0.1, eyes.f_82481_);
        m_5602_(shooter);
    }
}
