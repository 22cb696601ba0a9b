// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.event.raid;

import java.util.List;

import org.bukkit.Raid;
import org.bukkit.World;
import org.bukkit.entity.Raider;

public class RaidSpawnWaveEvent extends RaidEvent {
    private final List<Raider> raiders;

    public RaidSpawnWaveEvent(Raid raid, World world, Raider leader, List<Raider> raiders) {
        super(raid, world);
        this.raiders = raiders;
    }

    public List<Raider> getRaiders() {
        return raiders;
    }
}
