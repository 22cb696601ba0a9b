// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Raider;
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.event.raid.RaidSpawnWaveEvent;
import org.bukkit.event.raid.RaidStopEvent;

/** A vanilla raid around a center: each wave spawns raiders and fires RaidSpawnWaveEvent. */
public class Raid {
    private final Location location;
    private final List<Raider> raiders = new ArrayList<>();
    private int spawnedGroups;

    public Raid(Location location) {
        this.location = location.clone();
    }

    public Location getLocation() {
        return location.clone();
    }

    public int getSpawnedGroups() {
        return spawnedGroups;
    }

    public List<Raider> getRaiders() {
        raiders.removeIf(r -> !r.isValid());
        return List.copyOf(raiders);
    }

    /** The next group: two pillagers and a vindicator at the center, as the listeners see them. */
    public List<Raider> spawnNextWave() {
        spawnedGroups++;
        World world = location.getWorld();
        List<Raider> wave = new ArrayList<>();
        for (EntityType type : new EntityType[] {EntityType.PILLAGER, EntityType.PILLAGER, EntityType.VINDICATOR}) {
            wave.add((Raider) world.spawnEntity(location.clone().add(wave.size(), 0, 0), type));
        }
        raiders.addAll(wave);
        Bukkit.getPluginManager().callEvent(new RaidSpawnWaveEvent(this, world, wave.get(0), wave));
        return wave;
    }

    public void finish(List<Player> winners) {
        Bukkit.getPluginManager().callEvent(new RaidFinishEvent(this, location.getWorld(), winners));
    }

    public void stop() {
        Bukkit.getPluginManager().callEvent(new RaidStopEvent(this, location.getWorld(), RaidStopEvent.Reason.PEACE));
    }
}
