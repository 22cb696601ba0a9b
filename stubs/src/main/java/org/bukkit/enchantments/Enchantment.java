// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.enchantments;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A vanilla enchantment. Only the ones the plugin and its tests use. */
public final class Enchantment implements Keyed {
    public static final Enchantment PROTECTION = new Enchantment("PROTECTION", 4);
    public static final Enchantment BLAST_PROTECTION = new Enchantment("BLAST_PROTECTION", 4);
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING", 3);
    public static final Enchantment MENDING = new Enchantment("MENDING", 1);
    public static final Enchantment SHARPNESS = new Enchantment("SHARPNESS", 5);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String name, int maxLevel) {
        this.key = NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT));
        this.maxLevel = maxLevel;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getStartLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
