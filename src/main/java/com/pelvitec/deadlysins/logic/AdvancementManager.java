package com.pelvitec.deadlysins.logic;

import com.pelvitec.deadlysins.SevenDeadlySins;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * Plugin-side advancements, kept as a BYTE flag in the player's own persistent data so they
 * survive relogs and restarts without a file of their own.
 */
public class AdvancementManager {

    private final SevenDeadlySins plugin;

    public AdvancementManager(SevenDeadlySins plugin) {
        this.plugin = plugin;
    }

    private NamespacedKey key(String id) {
        return new NamespacedKey(plugin, "adv_" + id);
    }

    public boolean hasAdvancement(Player player, String id) {
        return player.getPersistentDataContainer().has(key(id), PersistentDataType.BYTE);
    }

    /**
     * Granting twice is harmless; callers announce the first grant themselves.
     */
    public void grantAdvancement(Player player, String id) {
        player.getPersistentDataContainer().set(key(id), PersistentDataType.BYTE, (byte) 1);
    }
}
