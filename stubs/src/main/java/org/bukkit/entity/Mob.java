// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Mob extends LivingEntity {
    private LivingEntity target;

    public Mob(World world, Location location, EntityType type) {
        super(world, location, type);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
