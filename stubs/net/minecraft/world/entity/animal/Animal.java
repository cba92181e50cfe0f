// Stand-in for Minecraft's class of this name.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Animal extends LivingEntity {
    protected Animal(Level level) {
        super(level, 0.9F, 0.9F);
    }
}
