// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class HumanEntity extends LivingEntity {
    protected HumanEntity(World world, Location location, EntityType type, UUID id) {
        super(world, location, type, id);
    }
}
