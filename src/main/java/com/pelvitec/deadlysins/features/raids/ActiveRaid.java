/*
 * Runs one wave-based raid for a party around a fixed center, from a short countdown through each
 * wave to victory or failure. The constructor makes a boss bar and starts a countdown timer. That
 * timer calls advanceWave once, then starts a once-a-second timer that calls updateRaidState until
 * the raid stops being active. advanceWave increments currentWave and asks the RaidDefinition to
 * fill currentWaveEntities after a delay. updateRaidState starts the next wave or ends the raid
 * whenever that list is empty. endRaid runs only once and unregisters the raid from RaidManager.
 */
package com.pelvitec.deadlysins.features.raids;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.features.party.Party;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ActiveRaid {
    /**
     * Each spawned mob is tagged with its raid's UUID as a string, which RaidManager.getRaid can
     * turn back into the ActiveRaid.
     */
    public static final NamespacedKey RAID_ID_KEY =
            new NamespacedKey("sevensins", "raid_id");

    private final SevenDeadlySins plugin;
    private final RaidDefinition definition;
    private final Location center;
    private final World world;
    private final Party party;
    private final UUID raidId;
    private final RaidManager raidManager;

    /**
     * Only party members in the same world and within 200 blocks of the center see this bar; its
     * progress follows the current wave's health.
     */
    private BossBar bossBar;
    /**
     * Filled by definition.spawnWave and pruned each second, so an empty list means the wave has
     * been cleared.
     */
    private final List<LivingEntity> currentWaveEntities = new ArrayList<>();

    /**
     * Stays 0 during the opening countdown, then counts from 1 up to getMaxWaves as waves start.
     */
    private int currentWave = 0;
    private boolean active = true;
    /**
     * Stays true during the 60-tick gap before a wave spawns, so the empty list in that gap isn't
     * read as a cleared wave.
     */
    private boolean spawningWave = false;

    public ActiveRaid(SevenDeadlySins plugin, RaidManager raidManager, RaidDefinition definition, Location center, Party party) {
        this.plugin = plugin;
        this.raidManager = raidManager;
        this.definition = definition;
        this.center = center;
        this.world = center.getWorld();
        this.party = party;
        this.raidId = UUID.randomUUID();

        this.bossBar = Bukkit.createBossBar(definition.getName(), definition.getBossBarColor(), BarStyle.SEGMENTED_10);
        this.bossBar.setVisible(true);

        startRaid();
    }

    /**
     * onStart runs inside the constructor, before RaidManager.startRaid has put this raid into its
     * map.
     */
    private void startRaid() {
        definition.onStart(center, party);

        // Wait a few seconds before wave 1
        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                // The check runs every 20 ticks starting at tick 0, and ticks reaches 6 on the
                // seventh run, so wave 1 is scheduled at about tick 120.
                if (ticks++ > 5) {
                    cancel();
                    advanceWave();

                    // This timer starts after the first advanceWave has set spawningWave, so its
                    // first runs only refresh the boss bar.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (!active) {
                                cancel();
                                return;
                            }
                            updateRaidState();
                        }
                    }.runTaskTimer(plugin, 0L, 20L);
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void updateRaidState() {
        updateBossBar();

        // Skipping the cleanup and the end check here keeps a wave from being skipped while its
        // mobs are still pending.
        if (spawningWave) return;

        // Cleanup dead entities
        currentWaveEntities.removeIf(e -> e.isDead() || !e.isValid());

        // For example, with 7 max waves, clearing wave 3 starts wave 4, and clearing wave 7 ends
        // the raid as a victory; a spawnWave that adds no mobs moves straight on at the next
        // check.
        if (currentWaveEntities.isEmpty()) {
            if (currentWave >= definition.getMaxWaves()) {
                endRaid(true); // Victory!
            } else {
                advanceWave();
            }
        }
    }

    private void updateBossBar() {
        // Update recipients (players in party within 200 blocks)
        for (UUID memberId : party.getMembers()) {
            Player p = Bukkit.getPlayer(memberId);
            if (p != null) {
                // 200 * 200 = 40000 is compared against the squared distance, which means a
                // 200-block radius; players who are offline are neither added nor removed.
                if (p.getLocation().getWorld().equals(world) && p.getLocation().distanceSquared(center) <= 200 * 200) {
                    bossBar.addPlayer(p);
                } else {
                    bossBar.removePlayer(p);
                }
            }
        }

        // Between waves the bar shows full.
        if (currentWaveEntities.isEmpty()) {
            bossBar.setProgress(1.0);
            return;
        }

        // Aggregate health
        double totalHealth = 0;
        double maxHealth = 0;

        for (LivingEntity e : currentWaveEntities) {
            AttributeInstance attr = e.getAttribute(Attribute.GENERIC_MAX_HEALTH);
            if (attr != null) {
                maxHealth += attr.getValue();
                totalHealth += e.getHealth();
            }
        }

        // Health and max health are summed over mobs that have a max-health attribute, e.g. mobs
        // at 10/20 and 20/20 give 30/40 = 0.75; mobs without that attribute are left out of both
        // sums.
        if (maxHealth > 0) {
            bossBar.setProgress(Math.max(0.0, Math.min(1.0, totalHealth / maxHealth)));
        }
    }

    private void advanceWave() {
        spawningWave = true;
        // The increment happens before the delay, so the title and the delayed spawnWave both use
        // the new wave number.
        currentWave++;

        bossBar.setTitle(definition.getName() + " - Wave " + currentWave + "/" + definition.getMaxWaves());

        // 3 second delay between waves
        new BukkitRunnable() {
            @Override
            public void run() {
                // The task reads currentWave when it runs after the 60-tick delay, which is 3
                // seconds at 20 ticks per second.
                definition.spawnWave(currentWave, center, currentWaveEntities);
                // SinfulWitchManager reads this tag to keep strangers off the raid's mobs and to
                // mark their drops.
                currentWaveEntities.forEach(e -> e.getPersistentDataContainer().set(RAID_ID_KEY, org.bukkit.persistence.PersistentDataType.STRING, raidId.toString()));
                // This flag is cleared only after the mobs are in the list and tagged, so the next
                // state check sees a full list.
                spawningWave = false;
            }
        }.runTaskLater(plugin, 60L);
    }

    public void endRaid(boolean victory) {
        // This guard makes repeat calls do nothing; clearing active also stops the state timer on
        // its next run.
        if (!active) return;
        active = false;

        bossBar.removeAll();

        // Victory is only reached with an empty wave list, so only the failure path needs to
        // despawn mobs.
        if (victory) {
            definition.onVictory(party, center);
        } else {
            party.broadcast("§cThe raid has failed. The forces of darkness withdraw...");

            // Despawn remaining entities
            for (LivingEntity e : currentWaveEntities) {
                if (e != null && !e.isDead()) {
                    e.remove();
                }
            }
            currentWaveEntities.clear();
        }

        // The raid is dropped from the manager on both outcomes, after which getRaid no longer
        // finds it by its UUID.
        raidManager.removeActiveRaid(raidId);
    }

    public boolean isActive() {
        return active;
    }

    public UUID getRaidId() {
        return raidId;
    }

    public Party getParty() {
        return party;
    }
}
