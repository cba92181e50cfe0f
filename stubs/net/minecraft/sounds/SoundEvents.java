// Stand-in for Minecraft's class of this name.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_12556_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "entity.wither.death"));
    public static final SoundEvent f_11687_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "entity.arrow.shoot"));
    public static final SoundEvent f_11871_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "entity.experience_orb.pickup"));
}
