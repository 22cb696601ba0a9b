// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Pillager extends Raider {
    public Pillager(World world, Location location) {
        super(world, location, EntityType.PILLAGER);
    }
}
