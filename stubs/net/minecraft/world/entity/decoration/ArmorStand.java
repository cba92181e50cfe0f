// Stand-in for Minecraft's class of this name.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public boolean showArms, marker;

    public ArmorStand(Level level) {
        super(level, 0.5F, 1.975F);
    }

    public void m_31675_(boolean showArms) {
        this.showArms = showArms;
    }

    private void m_32684_(boolean marker) {
        this.marker = marker;
    }
}
