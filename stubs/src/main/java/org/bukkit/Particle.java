// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.data.BlockData;

/** Particle kinds. Only the constants the plugin uses. */
public enum Particle {
    BLOCK,
    CAMPFIRE_COSY_SMOKE,
    CRIT,
    DAMAGE_INDICATOR,
    DRAGON_BREATH,
    DUST,
    END_ROD,
    EXPLOSION,
    FLAME,
    HEART,
    PORTAL,
    SNOWFLAKE,
    SONIC_BOOM,
    SOUL,
    SOUL_FIRE_FLAME,
    SQUID_INK,
    TOTEM_OF_UNDYING,
    WHITE_ASH,
    WITCH;

    /** The extra data a particle of this kind takes: DustOptions, BlockData, or Void for none. */
    public Class<?> getDataType() {
        return switch (name()) {
            case "DUST" -> DustOptions.class;
            case "BLOCK" -> BlockData.class;
            default -> Void.class;
        };
    }

    /** Colour and size of a DUST particle. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = Objects.requireNonNull(color, "color");
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }
}
