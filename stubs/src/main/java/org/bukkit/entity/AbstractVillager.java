// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class AbstractVillager extends Mob {
    protected AbstractVillager(World world, Location location, EntityType type) {
        super(world, location, type);
    }
}
