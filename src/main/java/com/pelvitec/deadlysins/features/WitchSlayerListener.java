/*
 * Gives players who hold the witch_slayer advancement three combat perks through Bukkit events:
 * more damage against witches, the four illager types and vexes, less damage from a few magic-like
 * causes, and blocking of incoming poison and wither effects. Every handler asks the shared
 * AdvancementManager on each event and keeps no state of its own.
 */
package com.pelvitec.deadlysins.features;

import com.pelvitec.deadlysins.logic.AdvancementManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Evoker;
import org.bukkit.entity.Illusioner;
import org.bukkit.entity.Pillager;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Vex;
import org.bukkit.entity.Vindicator;
import org.bukkit.entity.Witch;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;

public class WitchSlayerListener implements Listener {

    private final AdvancementManager advancementManager;

    /**
     * The plugin argument is accepted but not stored; only the advancement manager is kept.
     */
    public WitchSlayerListener(JavaPlugin plugin, AdvancementManager advancementManager) {
        this.advancementManager = advancementManager;
    }

    /**
     * This is checked again on every event, so gaining or losing the advancement takes effect on
     * the next hit without registering the listener again.
     */
    private boolean isWitchSlayer(Player player) {
        return advancementManager.hasAdvancement(player, "witch_slayer");
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Projectiles are credited to their shooter, so a bow shot from a witch slayer gets the
        // bonus too; a projectile whose shooter is not an entity stays the damager and gets
        // nothing.
        Entity damager = event.getDamager();
        if (damager instanceof Projectile proj && proj.getShooter() instanceof Entity shooter) {
            damager = shooter;
        }

        if (damager instanceof Player player && isWitchSlayer(player)) {
            Entity victim = event.getEntity();
            // For example, a 6-damage hit becomes 7.8.
            if (victim instanceof Witch || victim instanceof Evoker || victim instanceof Vindicator || victim instanceof Illusioner || victim instanceof Pillager || victim instanceof Vex) {
                // Deal 30% more damage (melee or projectile) against witches, illagers and vexes
                event.setDamage(event.getDamage() * 1.3);
            }
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && isWitchSlayer(player)) {
            EntityDamageEvent.DamageCause cause = event.getCause();
            // For example, 4 damage from one of these causes becomes 3.4.
            if (cause == EntityDamageEvent.DamageCause.MAGIC || cause == EntityDamageEvent.DamageCause.POISON || cause == EntityDamageEvent.DamageCause.WITHER || cause == EntityDamageEvent.DamageCause.DRAGON_BREATH) {
                // Reduce magic, poison, wither and dragon breath damage by 15%
                event.setDamage(event.getDamage() * 0.85);
            }
        }
    }

    @EventHandler
    public void onEntityPotionEffect(EntityPotionEffectEvent event) {
        if (event.getEntity() instanceof Player player && isWitchSlayer(player)) {
            // getNewEffect is null when an effect is being removed or cleared, so only effects
            // being added or changed are checked.
            if (event.getNewEffect() != null) {
                PotionEffectType type = event.getNewEffect().getType();
                if (type.equals(PotionEffectType.POISON) || type.equals(PotionEffectType.WITHER)) {
                    // Immune to poison and wither effects
                    event.setCancelled(true);
                }
            }
        }
    }

}
