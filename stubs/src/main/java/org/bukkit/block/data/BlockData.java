// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.block.data;

import java.util.Objects;
import org.bukkit.Material;

/** The state of a block; here only its material. */
public class BlockData implements Cloneable {
    private final Material material;

    public BlockData(Material material) {
        this.material = Objects.requireNonNull(material, "material");
    }

    @Override
    public BlockData clone() {
        return new BlockData(material);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockData other && other.material == material;
    }

    @Override
    public int hashCode() {
        return material.hashCode();
    }

    @Override
    public String toString() {
        return "BlockData{minecraft:" + material.name().toLowerCase(java.util.Locale.ROOT) + "}";
    }
}
