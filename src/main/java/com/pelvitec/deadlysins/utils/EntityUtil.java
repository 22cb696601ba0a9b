/*
 * Finds the living entity behind a damage event: the damager itself if it is living, otherwise a
 * projectile's living shooter, otherwise null. The Player variant narrows that result.
 */
package com.pelvitec.deadlysins.utils;

import org.bukkit.entity.LivingEntity;

public class EntityUtil {
    public static LivingEntity getTrueAttacker(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        org.bukkit.entity.Entity damager = event.getDamager();
        if (damager instanceof LivingEntity le) return le;
        if (damager instanceof org.bukkit.entity.Projectile proj && proj.getShooter() instanceof LivingEntity shooterLiving) {
            return shooterLiving;
        }
        return null;
    }

    public static org.bukkit.entity.Player getTrueAttackerAsPlayer(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        LivingEntity attacker = getTrueAttacker(event);
        return attacker instanceof org.bukkit.entity.Player player ? player : null;
    }
}
