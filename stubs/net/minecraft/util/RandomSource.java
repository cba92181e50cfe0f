// Stand-in for Minecraft's class of this name.
package net.minecraft.util;

public interface RandomSource {
    double m_188500_();
}
