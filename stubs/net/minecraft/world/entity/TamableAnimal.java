// Stand-in for Minecraft's class of this name.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    protected TamableAnimal(Level level) {
        super(level);
    }

    public boolean m_21824_() {
        return false;
    }
}
