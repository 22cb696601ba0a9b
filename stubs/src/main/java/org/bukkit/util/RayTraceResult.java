// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.util;

import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/** What a ray trace hit: here always an entity, at some position. */
public class RayTraceResult {
    private final Vector hitPosition;
    private final Entity hitEntity;

    public RayTraceResult(Vector hitPosition, Entity hitEntity) {
        this.hitPosition = Objects.requireNonNull(hitPosition, "hitPosition").clone();
        this.hitEntity = hitEntity;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }

    /** Entity traces never report a block. */
    public Block getHitBlock() {
        return null;
    }

    @Override
    public String toString() {
        return "RayTraceResult{hitPosition=" + hitPosition + ", hitEntity=" + hitEntity + "}";
    }
}
