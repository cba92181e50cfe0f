// Stand-in for Minecraft's class of this name.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, HEAD }
