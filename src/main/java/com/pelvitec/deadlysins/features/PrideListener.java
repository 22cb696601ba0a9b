/*
 * Runs the Pride enchant effects that come from a player's chestplate, helmet, shield and weapon.
 * The constructor starts a once-a-second task for the chestplate effects: pushing nearby entities
 * away and switching knockback resistance on or off. onCombat runs at HIGH priority and changes
 * the hit's damage in a fixed order, returning early on a successful parry. onLethalDamage runs at
 * HIGHEST and cancels a hit that would kill a player wearing King's Resurgence. Per-player
 * cooldowns go through PdcUtil under four keys made in the constructor.
 */
package com.pelvitec.deadlysins.features;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.registry.CustomEnchant;
import com.pelvitec.deadlysins.utils.EntityUtil;
import com.pelvitec.deadlysins.utils.PdcUtil;
import com.pelvitec.deadlysins.utils.VisualUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

// ============================================================
//  PRIDE FEATURE
// ============================================================
public class PrideListener implements Listener {

    /**
     * Owns the repeating task and namespaces the cooldown keys.
     */
    private final SevenDeadlySins plugin;

    /**
     * Each key is passed to PdcUtil.isOnCooldown and setCooldown with the durations used below.
     */
    private final NamespacedKey kingsResurgenceKey;
    private final NamespacedKey sovereignKey;
    private final NamespacedKey royalDecreeKey;
    private final NamespacedKey championKey;

    public PrideListener(SevenDeadlySins plugin) {
        this.plugin = plugin;
        this.kingsResurgenceKey = new NamespacedKey(plugin, "kings_resurgence_cd");
        this.sovereignKey = new NamespacedKey(plugin, "sovereigns_reach_cd");
        this.royalDecreeKey = new NamespacedKey(plugin, "royal_decree_cd");
        this.championKey = new NamespacedKey(plugin, "champion_challenge_cd");
        // The timer starts in the constructor, so every PrideListener instance schedules its own
        // task.
        startTasks();
    }

    private void startTasks() {
        // Regal Presence + Unbowed — her saniye
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                ItemStack chest = p.getInventory().getChestplate();

                int regalLevel = CustomEnchant.REGAL_PRESENCE.getLevel(chest);
                if (regalLevel > 0) {
                    // Kral'ın etrafında mob varsa hafifçe püskürt
                    Location loc = p.getLocation();
                    // Searches a box of half-size 2 around the player. Each other living entity
                    // gets 0.3 added to its velocity, pointing away from the player, so an entity
                    // one block east gains (0.3, 0, 0).
                    loc.getWorld().getNearbyEntities(loc, 2, 2, 2).forEach(e -> {
                        if (e instanceof LivingEntity le && !e.equals(p)) {
                            org.bukkit.util.Vector push = le.getLocation().toVector()
                                    .subtract(loc.toVector()).normalize().multiply(0.3);
                            le.setVelocity(le.getVelocity().add(push));
                        }
                    });
                    // The visual plays on about 30% of ticks.
                    if (Math.random() < 0.3) {
                        VisualUtil.playVisual(loc.add(0, 0.5, 0),
                                null, CustomEnchant.REGAL_PRESENCE, 1.0, null,
                                v -> {});
                    }
                }

                // Unbowed — chestplate'te varsa knockback immune
                int ubLevel = CustomEnchant.UNBOWED.getLevel(chest);
                if (ubLevel > 0) {
                    // Knockback resistance uygula
                    if (p.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getBaseValue() < 1.0) {
                        p.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).setBaseValue(1.0);
                    }
                } else {
                    if (p.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getBaseValue() > 0.0) {
                        p.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).setBaseValue(0.0);
                    }
                }
            }
        }, 0L, 20L);
    }

    // ----------------------------------------------------------
    //  HIT & ATTACK EVENTS
    // ----------------------------------------------------------
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCombat(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof LivingEntity victim)) return;
        // attk is typed LivingEntity and is used only by Crown of Thorns. attacker is a Player
        // that may be null, and it gates every weapon effect below it.
        Player attacker = EntityUtil.getTrueAttackerAsPlayer(event);
        LivingEntity attk = EntityUtil.getTrueAttacker(event);

        // -- Unbowed — hasar alınca görsel efekt --
        if (victim instanceof Player victimP) {
            ItemStack chest = victimP.getInventory().getChestplate();
            if (CustomEnchant.UNBOWED.getLevel(chest) > 0) {
                VisualUtil.playVisual(victimP.getLocation().add(0, 1, 0),
                        null, CustomEnchant.UNBOWED, 1.0, null, v -> {});
            }
        }

        // -- Crown of Thorns — yansıtma --
        if (victim instanceof Player thornedP && attk != null) {
            ItemStack helm = thornedP.getInventory().getHelmet();
            int thornLevel = CustomEnchant.CROWN_OF_THORNS.getLevel(helm);
            if (thornLevel > 0) {
                // Reflects 5% of the attacker's max health, capped at 4.0: 20 max health gives 1.0
                // and 100 gives 4.0. The amount depends on neither thornLevel nor this hit's
                // damage.
                double reflected = Math.min(4.0, attk.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * 0.05);
                attk.damage(reflected);
                VisualUtil.playVisual(thornedP.getLocation().add(0, 1, 0),
                        null, CustomEnchant.CROWN_OF_THORNS, 1.0, null, v -> {});
                if (attk instanceof Player pAttk) {
                    pAttk.sendActionBar(net.kyori.adventure.text.Component.text(
                            "§e⬤ §6Crown of Thorns — " + String.format("%.1f", reflected) + " reflected!"));
                }
            }
        }

        // -- Arrogant Parry — kalkan ile seviye başına %10 şans perfect block --
        if (victim instanceof Player blockP && blockP.isBlocking()) {
            ItemStack shield = blockP.getInventory().getItemInOffHand();
            // The off hand is used when it holds a shield; otherwise the main-hand item is
            // checked, and its level lookup decides.
            if (shield.getType() != Material.SHIELD)
                shield = blockP.getInventory().getItemInMainHand();
            int parryLevel = CustomEnchant.ARROGANT_PARRY.getLevel(shield);
            // The chance is 10% per level, so level 3 gives 30% and level 10 or more always
            // succeeds.
            if (parryLevel > 0 && Math.random() < 0.1 * parryLevel) {
                event.setDamage(0);
                VisualUtil.playVisual(blockP.getLocation().add(0, 1, 0),
                        null, CustomEnchant.ARROGANT_PARRY, 1.0, null, v -> {});
                blockP.getWorld().playSound(blockP.getLocation(),
                        Sound.ITEM_SHIELD_BLOCK, 0.8f, 1.5f);
                blockP.sendActionBar(net.kyori.adventure.text.Component.text("§e⬤ §6Arrogant Parry — perfect deflect!"));
                // Returning here skips every attacker-weapon effect below, so a parried hit gets
                // no bonuses.
                return;
            }
        }

        // From here on, the attacker's main-hand item drives the effects, so a null player
        // attacker ends processing.
        if (attacker == null) return;

        ItemStack weapon = attacker.getInventory().getItemInMainHand();

        // -- Solitary Monarch — yakında oyuncu yoksa seviye başına %25 hasar artışı --
        int solLevel = CustomEnchant.SOLITARY_MONARCH.getLevel(weapon);
        if (solLevel > 0) {
            // Any other player inside a box of half-size 15 cancels the bonus.
            boolean alone = attacker.getWorld().getNearbyEntities(
                    attacker.getLocation(), 15, 15, 15).stream()
                    .noneMatch(e -> e instanceof Player && !e.equals(attacker));
            if (alone) {
                // Multiplies the damage, so level 2 turns 8 into 12. This runs before the flat
                // additions below, so those additions are not scaled.
                event.setDamage(event.getDamage() * (1.0 + 0.25 * solLevel));
                VisualUtil.playVisual(attacker.getLocation().add(0, 1, 0),
                        null, CustomEnchant.SOLITARY_MONARCH, 1.0, null, v -> {});
                attacker.sendActionBar(net.kyori.adventure.text.Component.text("§e⬤ §6Solitary Monarch — alone and fierce!"));
            }
        }

        // -- Champion's Challenge — hit'e nişan al, mob saldırır --
        int champLevel = CustomEnchant.CHAMPIONS_CHALLENGE.getLevel(weapon);
        // The cooldown is set only when the victim is a Mob, so hitting anything else leaves it
        // unused.
        if (champLevel > 0 && !PdcUtil.isOnCooldown(attacker, championKey)) {
            if (victim instanceof org.bukkit.entity.Mob mob) {
                mob.setTarget(attacker);
                PdcUtil.setCooldown(attacker, championKey, 8000);
                VisualUtil.playVisual(attacker.getLocation().add(0, 1, 0),
                        null, CustomEnchant.CHAMPIONS_CHALLENGE, 1.0, null, v -> {});
                attacker.sendActionBar(net.kyori.adventure.text.Component.text("§e⬤ §6Champion's Challenge — face me!"));
            }
        }

        // -- Sovereign's Reach — hitbox extension (geniş alan ray trace) --
        int reachLevel = CustomEnchant.SOVEREIGNS_REACH.getLevel(weapon);
        if (reachLevel > 0 && !PdcUtil.isOnCooldown(attacker, sovereignKey)) {
            // 4.5 blok ray trace, başka hedef yakalanırsa ek hasar
            org.bukkit.util.RayTraceResult result = attacker.getWorld().rayTraceEntities(
                    attacker.getEyeLocation(),
                    attacker.getEyeLocation().getDirection(),
                    4.5, 0.5,
                    e -> e instanceof LivingEntity && !e.equals(attacker));
            if (result != null && result.getHitEntity() instanceof LivingEntity extra && !extra.equals(victim)) {
                event.setDamage(event.getDamage() + 1.0 * reachLevel);
                PdcUtil.setCooldown(attacker, sovereignKey, 500);
                VisualUtil.playVisual(attacker.getLocation().add(0, 1, 0),
                        attacker.getLocation().getDirection(),
                        CustomEnchant.SOVEREIGNS_REACH, 1.0, null, v -> {});
            }
        }

        // -- Gilded Execution — 2 kalp ve altındaki hedefe ek hasar --
        int gildedLevel = CustomEnchant.GILDED_EXECUTION.getLevel(weapon);
        // Uses the victim's health before this hit lands; at 4.0 or less, level 3 adds 3 damage.
        if (gildedLevel > 0 && victim.getHealth() <= 4.0) {
            event.setDamage(event.getDamage() + gildedLevel);
            VisualUtil.playVisual(victim.getLocation().add(0, 1, 0),
                    attacker.getLocation().getDirection(),
                    CustomEnchant.GILDED_EXECUTION, 1.0, null, v -> {});
        }

        // -- Royal Decree — 3 blok içindeki diğer hedeflere yıldırım hasarı --
        ItemStack dmgItem = weapon;
        // For an arrow that carries its launcher, Royal Decree's level comes from that launcher
        // rather than the current main hand.
        if (event.getDamager() instanceof org.bukkit.entity.AbstractArrow arrow && arrow.getWeapon() != null) {
            dmgItem = arrow.getWeapon();
        }
        int decreeLevel = CustomEnchant.ROYAL_DECREE.getLevel(dmgItem);
        // Only projectiles shot by a player can trigger it.
        if (decreeLevel > 0 && event.getDamager() instanceof org.bukkit.entity.Projectile proj && proj.getShooter() instanceof Player && !PdcUtil.isOnCooldown(attacker, royalDecreeKey)) {
            PdcUtil.setCooldown(attacker, royalDecreeKey, 8000);
            Location hitLoc = victim.getLocation();
            // Level 1 gives 4, level 2 gives 8, and level 3 or more gives 12. A third of that
            // total goes to each bystander and a third is added to the main hit, so level 2 deals
            // about 2.67 to each.
            double totalAoe = Math.min(12.0, 4.0 * decreeLevel); // 4, 8, 12 — level'a göre toplam
            hitLoc.getWorld().strikeLightningEffect(hitLoc); // tek görsel
            // Searches a box of half-size 3 around the victim, leaving out the attacker and the
            // victim. Bystanders take damage with the attacker as its source.
            hitLoc.getWorld().getNearbyEntities(hitLoc, 3, 3, 3).forEach(e -> {
                if (e instanceof LivingEntity le && !e.equals(attacker) && !e.equals(victim)) {
                    le.damage(totalAoe / 3.0, attacker);
                }
            });
            event.setDamage(event.getDamage() + totalAoe / 3.0);
            VisualUtil.playVisual(hitLoc.add(0, 1, 0), null, CustomEnchant.ROYAL_DECREE, 1.0, null, v -> {});
            attacker.sendActionBar(net.kyori.adventure.text.Component.text("§e⬤ §6Royal Decree — thunder obeys!"));
        }
    }

    // ----------------------------------------------------------
    //  Kral's Resurgence — totem benzeri lethal damage intercept
    // ----------------------------------------------------------
    // HIGHEST, so the hit is judged after the HIGH handlers have added their weapon bonuses.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLethalDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        // Compares final damage, after reductions, with current health; a hit exactly equal to
        // health counts as lethal.
        if (event.getFinalDamage() < p.getHealth()) return;

        // Helmet'ta var mı?
        ItemStack helm = p.getInventory().getHelmet();
        int krLevel = CustomEnchant.KINGS_RESURGENCE.getLevel(helm);
        if (krLevel <= 0) return;
        if (PdcUtil.isOnCooldown(p, kingsResurgenceKey)) return;

        // The cooldown is set before the effect, so a second lethal hit inside the window is not
        // intercepted.
        PdcUtil.setCooldown(p, kingsResurgenceKey, 600_000);
        event.setCancelled(true);
        // Cancelling drops the whole hit, and health becomes 30% of max, at least 1.0: 20 max
        // health gives 6.0.
        p.setHealth(Math.max(1.0, p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * 0.3));
        p.getWorld().playSound(p.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);
        VisualUtil.playVisual(p.getLocation().add(0, 1, 0),
                null, CustomEnchant.KINGS_RESURGENCE, 1.0, null, v -> {});
        p.sendActionBar(net.kyori.adventure.text.Component.text("§e⬤ §6✦ KING'S RESURGENCE — the king shall not fall!"));
        // Every player within a box of half-size 30, including p, gets the chat announcement.
        p.getWorld().getNearbyEntities(p.getLocation(), 30, 30, 30).stream()
                .filter(e -> e instanceof Player)
                .forEach(e -> ((Player) e).sendMessage(
                        net.kyori.adventure.text.Component.text("§e§l✦ " + p.getName() + " §6invoked King's Resurgence!")));
    }
}
