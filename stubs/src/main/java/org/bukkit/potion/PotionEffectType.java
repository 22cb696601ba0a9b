// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.potion;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A kind of potion effect. Only the ones the plugin and its tests use; compared by identity. */
public final class PotionEffectType implements Keyed {
    /**
     * Only these twelve types exist in this stub; Paper's PotionEffectType defines every vanilla
     * effect, so types such as JUMP_BOOST or INVISIBILITY are absent here.
     */
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");
    public static final PotionEffectType DARKNESS = new PotionEffectType("DARKNESS");
    public static final PotionEffectType GLOWING = new PotionEffectType("GLOWING");
    public static final PotionEffectType MINING_FATIGUE = new PotionEffectType("MINING_FATIGUE");
    public static final PotionEffectType NAUSEA = new PotionEffectType("NAUSEA");
    public static final PotionEffectType POISON = new PotionEffectType("POISON");
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("SLOWNESS");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("SLOW_FALLING");
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType STRENGTH = new PotionEffectType("STRENGTH");
    public static final PotionEffectType WITHER = new PotionEffectType("WITHER");

    private final String name;
    private final NamespacedKey key;

    private PotionEffectType(String name) {
        this.name = name;
        this.key = NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + key + "]";
    }
}
