// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.event.raid;

import org.bukkit.Raid;
import org.bukkit.World;
import org.bukkit.event.Event;

public abstract class RaidEvent extends Event {
    private final Raid raid;
    private final World world;

    protected RaidEvent(Raid raid, World world) {
        this.raid = raid;
        this.world = world;
    }

    public Raid getRaid() {
        return raid;
    }

    public World getWorld() {
        return world;
    }
}
