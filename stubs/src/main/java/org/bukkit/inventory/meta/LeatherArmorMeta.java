// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory.meta;

import java.util.Objects;
import org.bukkit.Color;

/** Meta of leather armor: adds a dye colour. */
public class LeatherArmorMeta extends ItemMeta {
    /** The colour of undyed leather. */
    public static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);

    private Color color;

    public LeatherArmorMeta() {
    }

    /** The dye colour, or the undyed leather colour when none was set. */
    public Color getColor() {
        return color != null ? color : DEFAULT_LEATHER_COLOR;
    }

    /** Null removes the dye. */
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public boolean isBlank() {
        return super.isBlank() && color == null;
    }

    @Override
    public LeatherArmorMeta clone() {
        return (LeatherArmorMeta) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(color, ((LeatherArmorMeta) o).color);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return super.toString() + (color != null ? "[color=" + color + "]" : "");
    }
}
