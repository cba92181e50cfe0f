// Stand-in for Minecraft's class of this name.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    public final Set<String> remaining;

    public AdvancementProgress(Advancement advancement) {
        remaining = new HashSet<>(advancement.criteria);
    }

    /**
     * Every criterion must be done here, while the game needs only one per requirement group.
     */
    public boolean m_8193_() {
        return remaining.isEmpty();
    }

    public Iterable<String> m_8219_() {
        return new ArrayList<>(remaining);
    }
}
