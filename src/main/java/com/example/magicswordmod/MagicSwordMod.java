/*
 * Mod entry point that registers a summon sound through a deferred register and hooks the sword
 * event handler into the game event bus; the sound exists only after registry events fire.
 */
package com.example.magicswordmod;

import com.example.magicswordmod.event.MagicSwordEventHandler;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(MagicSwordMod.MODID)
public class MagicSwordMod {
    public static final String MODID = "magic_sword_mod";
    private static final Logger LOGGER = LogManager.getLogger();
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);
    /**
     * Registry name and resource location both use the "magic_summon" key under this mod id.
     */
    public static final RegistryObject<SoundEvent> MAGIC_SUMMON_SOUND = SOUND_EVENTS.register("magic_summon", 
        () -> SoundEvent.m_262824_(new ResourceLocation(MODID, "magic_summon"))); // مسیر صحیح صدا

    public MagicSwordMod() {
        LOGGER.info("[MagicSwordMod] Initializing...");
        // Must run during construction, before registry events, or the sound never registers.
        SOUND_EVENTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        // Registering the class, not an instance, means only its static listeners receive events.
        MinecraftForge.EVENT_BUS.register(MagicSwordEventHandler.class);
    }
}
