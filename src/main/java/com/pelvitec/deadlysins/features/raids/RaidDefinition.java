/*
 * Describes one kind of raid for ActiveRaid: its name, bar color and wave count, its start and
 * victory hooks, and how each wave's mobs are spawned into a supplied list.
 */
package com.pelvitec.deadlysins.features.raids;

import com.pelvitec.deadlysins.features.party.Party;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.boss.BarColor;
import org.bukkit.entity.LivingEntity;

public interface RaidDefinition {
    String getName();
    BarColor getBossBarColor();
    int getMaxWaves();
    void onStart(Location center, Party party);
    /**
     * Mobs must be added to outEntities, because ActiveRaid only tracks and tags mobs that appear
     * in that list.
     */
    void spawnWave(int wave, Location center, List<LivingEntity> outEntities);
    void onVictory(Party party, Location center);
}
