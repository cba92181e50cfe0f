// Stand-in for Minecraft's class of this name.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public final String name;
    public final List<ItemStack> inventory = new ArrayList<>();
    private final Abilities abilities = new Abilities();

    public Player(Level level, String name) {
        super(level, 0.6F, 1.8F);
        this.name = name;
    }

    public boolean m_36356_(ItemStack stack) {
        // Always appends, never merging stacks or failing when full as the game's inventory does.
        return inventory.add(stack);
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public void m_6885_() {
    }

    public boolean m_7500_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public String toString() {
        return name;
    }
}
