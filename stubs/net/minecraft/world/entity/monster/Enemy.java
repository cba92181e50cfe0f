// Stand-in for Minecraft's class of this name.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
