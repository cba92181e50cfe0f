// Stand-in for Minecraft's class of this name.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity direct, Entity cause) {
}
