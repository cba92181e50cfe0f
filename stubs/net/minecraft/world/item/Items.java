// Stand-in for Minecraft's class of this name.
package net.minecraft.world.item;

public class Items {
    public static final Item f_42383_ = new Item("iron_sword");
    public static final Item f_42153_ = new Item("redstone_block");
}
