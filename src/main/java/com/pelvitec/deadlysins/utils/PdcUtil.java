package com.pelvitec.deadlysins.utils;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Cooldowns stored as an expiry in epoch milliseconds (LONG) in the player's persistent data, so
 * they survive relogs.
 */
public class PdcUtil {

    public static boolean isOnCooldown(Player player, NamespacedKey key) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // No stored expiry means never used; a past expiry stays stored until overwritten.
        if (!pdc.has(key, PersistentDataType.LONG)) return false;
        return System.currentTimeMillis() < pdc.getOrDefault(key, PersistentDataType.LONG, 0L);
    }

    public static void setCooldown(Player player, NamespacedKey key, long millis) {
        player.getPersistentDataContainer().set(key, PersistentDataType.LONG, System.currentTimeMillis() + millis);
    }
}
