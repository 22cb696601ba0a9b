/*
 * Applies wrath-themed custom enchantments from the player's main-hand item, the launching bow or
 * the boots during Bukkit combat, projectile and movement events. In onCombat, each enchantment
 * found on the weapon changes the event's damage in a fixed order, so the multipliers compound and
 * the vengeance bonus is added after them. Per-player state lives in in-memory maps keyed by UUID:
 * duelist stacks and their expiry, a vengeance pool that onEntityDamage fills and onCombat spends,
 * mutilation bleed deadlines, and scorched-earth trigger points. A once-a-second timer started in
 * the constructor applies bleed ticks and expires duelist stacks, while bow cooldowns go through
 * PdcUtil under two namespaced keys.
 */
package com.pelvitec.deadlysins.features;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.registry.CustomEnchant;
import com.pelvitec.deadlysins.utils.EntityUtil;
import com.pelvitec.deadlysins.utils.PdcUtil;
import com.pelvitec.deadlysins.utils.VisualUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class WrathListener implements Listener {

    private final SevenDeadlySins plugin;

    /**
     * Holds a hit count for each attacker, capped at 5 in onCombat; the timer removes it together
     * with duelistExpiry once 3 seconds pass without another hit.
     */
    private final Map<UUID, Integer> duelistStacks = new HashMap<>();
    /**
     * Stores the wall-clock millisecond after which that attacker's stacks are dropped; every
     * Duelist's Spite hit refreshes it.
     */
    private final Map<UUID, Long> duelistExpiry = new HashMap<>();
    /**
     * Holds damage taken while a Vengeance Strike weapon is held, capped at 10 per player and
     * emptied when it is spent on a hit.
     */
    private final Map<UUID, Double> vengeancePool = new HashMap<>();
    /**
     * Maps a victim UUID to the wall-clock millisecond when its bleed ends; each tick looks the
     * entity up by UUID.
     */
    private final Map<UUID, Long> mutilatedEntities = new HashMap<>();

    private final NamespacedKey hellfireKey;
    private final NamespacedKey warlordKey;

    public WrathListener(SevenDeadlySins plugin) {
        this.plugin = plugin;
        this.hellfireKey = new NamespacedKey(plugin, "hellfire_cd");
        this.warlordKey = new NamespacedKey(plugin, "warlord_cd");
        startTasks();
    }

    private void startTasks() {
        // Runs every 20 ticks, about once a second, after a 20-tick delay, on the main thread, the
        // same thread as the event handlers that fill these HashMaps.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();

            // Looping over a copy lets entries be removed inside the loop without a
            // ConcurrentModificationException.
            for (UUID id : new HashSet<>(mutilatedEntities.keySet())) {
                if (now > mutilatedEntities.get(id)) {
                    mutilatedEntities.remove(id);
                } else {
                    // An entity that is unloaded or gone comes back null and is skipped, but it
                    // keeps its entry until the deadline. A living target takes 0.5 damage with no
                    // source each second, so a 4-second bleed is usually four ticks, or 2 HP
                    // before reductions.
                    Entity e = Bukkit.getEntity(id);
                    if (e instanceof LivingEntity le && !le.isDead()) {
                        le.damage(0.5);
                    }
                }
            }

            // Stacks and expiry are always removed together here.
            for (UUID id : new HashSet<>(duelistExpiry.keySet())) {
                if (now > duelistExpiry.get(id)) {
                    duelistStacks.remove(id);
                    duelistExpiry.remove(id);
                }
            }
        }, 20L, 20L);
    }

    /**
     * HIGH priority with ignoreCancelled runs after lower-priority handlers and skips hits that
     * are already cancelled; each block below reads the damage as the block before it left it.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCombat(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof LivingEntity victim)) return;

        Player attacker = EntityUtil.getTrueAttackerAsPlayer(event);
        // When no player is credited with the hit, none of the effects run.
        if (attacker == null) return;

        // Every level in this method is read from whatever the attacker holds in the main hand at
        // the moment of the hit.
        ItemStack weapon = attacker.getInventory().getItemInMainHand();

        int eagleLevel = CustomEnchant.BLOOD_EAGLE.getLevel(weapon);
        if (eagleLevel > 0) {
            // At or below 10% of max health, the hit is made lethal by raising damage to at least
            // remaining health plus 1. For example, a victim on 1.5 of 20 HP takes 2.5, and a
            // stronger hit keeps its own damage. Later multipliers in this method still scale it.
            double threshold = victim.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * 0.10;
            if (victim.getHealth() <= threshold && victim.getHealth() > 0) {
                event.setDamage(Math.max(event.getDamage(), victim.getHealth() + 1.0));
                VisualUtil.playVisual(victim.getLocation().add(0, 1, 0), attacker.getLocation().getDirection(), CustomEnchant.BLOOD_EAGLE, 1.0, null, v -> {});
                victim.getWorld().playSound(victim.getLocation(), Sound.ENTITY_WITHER_DEATH, 0.6f, 2.0f);
            }
        }

        int berserkLevel = CustomEnchant.BERSERKERS_RAGE.getLevel(weapon);
        if (berserkLevel > 0) {
            double maxHp = attacker.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
            double missingHp = maxHp - attacker.getHealth();
            // The bonus is the missing fraction of max health times 20% per level, capped at 60%.
            // For example, level 2 at 5 of 20 HP gives 0.75 * 0.40 = 0.30, so 10 damage becomes
            // 13; at full health the ratio is 0 and the damage is left alone.
            double ratio = Math.min(0.60, (missingHp / maxHp) * (0.20 * berserkLevel));
            if (ratio > 0) {
                event.setDamage(event.getDamage() * (1.0 + ratio));
                // The visual plays on only about 30% of boosted hits.
                if (Math.random() < 0.30) {
                    VisualUtil.playVisual(attacker.getLocation().add(0, 1, 0), attacker.getLocation().getDirection(), CustomEnchant.BERSERKERS_RAGE, 1.0, null, v -> {});
                }
            }
        }

        int siegeLevel = CustomEnchant.SIEGE_BREAKER.getLevel(weapon);
        // The hit's damage is left unchanged here; only armor durability drops. A victim with no
        // equipment object is skipped.
        if (siegeLevel > 0 && victim.getEquipment() != null) {
            boolean isFullBlocking = (victim instanceof Player pVictim && pVictim.isBlocking());
            // Each worn piece loses 3 durability per level, tripled when a player victim is
            // blocking; level 2 costs 6 per piece, or 18 while blocking.
            int armorDmg = isFullBlocking ? (3 * siegeLevel * 3) : (3 * siegeLevel);

            for (ItemStack armor : victim.getEquipment().getArmorContents()) {
                if (armor != null && !armor.getType().isAir()) {
                    armor.damage(armorDmg, attacker);
                }
            }

            if (isFullBlocking) {
                VisualUtil.playVisual(victim.getLocation().add(0, 1, 0), attacker.getLocation().getDirection(), CustomEnchant.SIEGE_BREAKER, 1.0, null, v -> {});
            }
        }

        int duelistLevel = CustomEnchant.DUELISTS_SPITE.getLevel(weapon);
        if (duelistLevel > 0) {
            UUID aid = attacker.getUniqueId();
            // Each hit adds one stack, up to 5, and pushes expiry 3 seconds ahead; stacks count
            // hits on any victim, not on one target.
            int stacks = Math.min(5, duelistStacks.getOrDefault(aid, 0) + 1);
            duelistStacks.put(aid, stacks);
            duelistExpiry.put(aid, System.currentTimeMillis() + 3000L);

            // The bonus is 8% per stack per level, so level 2 at 5 stacks gives 0.80, an 80%
            // increase.
            double bonus = (stacks * 0.08) * duelistLevel;
            event.setDamage(event.getDamage() * (1.0 + bonus));
            if (stacks >= 5) {
                VisualUtil.playVisual(attacker.getLocation().add(0, 1, 0), attacker.getLocation().getDirection(), CustomEnchant.DUELISTS_SPITE, 1.0, null, v -> {});
            }
        }

        int impalerLevel = CustomEnchant.IMPALER.getLevel(weapon);
        // This applies only to non-player victims, on a 25% roll: Slowness with amplifier 10 for
        // 30 ticks, about 1.5 seconds.
        if (impalerLevel > 0 && !(victim instanceof Player) && Math.random() < 0.25) {
            victim.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 30, 10));
            VisualUtil.playVisual(victim.getLocation().add(0, 1, 0), attacker.getLocation().getDirection(), CustomEnchant.IMPALER, 1.0, null, v -> {});
        }

        int vengeanceLevel = CustomEnchant.VENGEANCE_STRIKE.getLevel(weapon);
        if (vengeanceLevel > 0) {
            UUID aid = attacker.getUniqueId();
            if (vengeancePool.containsKey(aid) && vengeancePool.get(aid) > 0) {
                // remove both reads and empties the pool, so the whole store is spent on this hit
                // and added at twice its value; a full pool of 10 adds 20 damage.
                double stored = vengeancePool.remove(aid);
                event.setDamage(event.getDamage() + (stored * 2.0));
                VisualUtil.playVisual(victim.getLocation().add(0, 1, 0), attacker.getLocation().getDirection(), CustomEnchant.VENGEANCE_STRIKE, 1.0, null, v -> {});
                attacker.getWorld().playSound(attacker.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.4f, 2.0f);
            }
        }

        int mutilateLevel = CustomEnchant.MUTILATION.getLevel(weapon);
        if (mutilateLevel > 0) {
            mutilatedEntities.put(victim.getUniqueId(), System.currentTimeMillis() + 4000L);
            victim.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 80, 0));
            VisualUtil.playVisual(victim.getLocation().add(0, 1, 0), attacker.getLocation().getDirection(), CustomEnchant.MUTILATION, 1.0, null, v -> {});
        }
    }

    /**
     * EntityDamageByEntityEvent shares this event's handler list, so hits from mobs and players
     * fill the pool, along with falls, fire and every other cause.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        ItemStack weapon = player.getInventory().getItemInMainHand();
        int vengeanceLevel = CustomEnchant.VENGEANCE_STRIKE.getLevel(weapon);
        if (vengeanceLevel > 0) {
            double stored = vengeancePool.getOrDefault(player.getUniqueId(), 0.0);
            // Stores damage after armor and other reductions, topped up to at most 10. With 7
            // already stored, a 5-damage hit adds 3, making 10. Damage is pooled only while the
            // weapon is held in the main hand.
            double toStore = Math.min(10.0 - stored, event.getFinalDamage());
            vengeancePool.put(player.getUniqueId(), stored + toStore);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onProjectileHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Arrow arrow)) return;
        if (!(arrow.getShooter() instanceof Player shooter)) return;

        // getWeapon is the launcher that fired the arrow; when it is null, the shooter's current
        // main-hand item is used instead.
        ItemStack bow = arrow.getWeapon() != null ? arrow.getWeapon() : shooter.getInventory().getItemInMainHand();

        int hellfireLevel = CustomEnchant.HELLFIRE_TREBUCHET.getLevel(bow);
        // The 6000 ms cooldown is set before the effect starts, so arrows landing in the next 6
        // seconds trigger nothing.
        if (hellfireLevel > 0 && !PdcUtil.isOnCooldown(shooter, hellfireKey)) {
            PdcUtil.setCooldown(shooter, hellfireKey, 6000L);

            // A block hit centres the zone on that block; otherwise the arrow's own position is
            // used.
            final Location hitLoc = event.getHitBlock() != null ? event.getHitBlock().getLocation().add(0.5, 0.5, 0.5) : arrow.getLocation();

            new BukkitRunnable() {
                int iterations = 0;
                @Override public void run() {
                    // The task starts at once and repeats every 20 ticks; this check lets it pulse
                    // four times, at 0 to 3 seconds, and cancels it on the fifth call.
                    if (iterations >= 4) { cancel(); return; }
                    iterations++;
                    VisualUtil.playVisual(hitLoc, shooter.getLocation().getDirection(), CustomEnchant.HELLFIRE_TREBUCHET, 1.0, null, v -> {});
                    // Each pulse hits living entities within 1.5 blocks on each axis, except the
                    // shooter, with 1 damage credited to the shooter, so a target that stays in
                    // the zone takes 4 damage in total plus fire.
                    hitLoc.getWorld().getNearbyEntities(hitLoc, 1.5, 1.5, 1.5).forEach(e -> {
                        if (e instanceof LivingEntity le && !e.equals(shooter)) {
                            // Math.max keeps a longer burn that is already running instead of
                            // shortening it.
                            le.setFireTicks(Math.max(le.getFireTicks(), 40));
                            le.damage(1.0, shooter);
                        }
                    });
                }
            }.runTaskTimer(plugin, 0L, 20L);
        }

        int warlordLevel = CustomEnchant.WARLORDS_CRY.getLevel(bow);
        if (warlordLevel > 0 && !PdcUtil.isOnCooldown(shooter, warlordKey)) {
            PdcUtil.setCooldown(shooter, warlordKey, 15000L);
            shooter.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 100, 0));

            shooter.getWorld().getNearbyEntities(shooter.getLocation(), 10, 10, 10).stream()
                    .filter(e -> e instanceof Player && !e.equals(shooter))
                    .sorted((a, b) -> Double.compare(a.getLocation().distanceSquared(shooter.getLocation()), b.getLocation().distanceSquared(shooter.getLocation())))
                    .limit(2)
                    .forEach(e -> ((Player)e).addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 100, 0)));

            VisualUtil.playVisual(shooter.getLocation().add(0, 1, 0), null, CustomEnchant.WARLORDS_CRY, 1.0, null, v -> {});
            shooter.getWorld().playSound(shooter.getLocation(), Sound.ENTITY_RAVAGER_ROAR, 0.7f, 0.8f);
        }
    }

    /**
     * Stores the last point where scorched earth fired for each player; it is only cleared when
     * the boots stop carrying the enchantment.
     */
    private final Map<UUID, org.bukkit.Location> scorchedLastLoc = new HashMap<>();

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        ItemStack boots = player.getInventory().getBoots();

        int scorchedLevel = CustomEnchant.SCORCHED_EARTH.getLevel(boots);
        // This is checked on every sprinting move event, not only when the player crosses into a
        // new block.
        if (scorchedLevel > 0 && player.isSprinting()) {
            org.bukkit.Location from = scorchedLastLoc.computeIfAbsent(player.getUniqueId(), k -> event.getFrom().clone());
            double moved = from.distanceSquared(event.getTo());

            // Distances are squared, so 64.0 means 8 blocks from the last trigger point, or from
            // where the first sprinting move started.
            if (moved >= 64.0) {
                scorchedLastLoc.put(player.getUniqueId(), event.getTo().clone());
                // Each burst also puts out the player's own fire.
                player.setFireTicks(0);

                org.bukkit.Location groundLoc = player.getLocation().clone();
                // Y is dropped to the block the player stands in so the 1.5-block box sits at foot
                // level.
                groundLoc.setY(groundLoc.getBlockY());

                // Nearby living entities are set to burn for at least 40 ticks, which is 2
                // seconds; no damage is dealt directly.
                player.getWorld().getNearbyEntities(groundLoc, 1.5, 1.5, 1.5).forEach(e -> {
                    if (e instanceof LivingEntity le && !e.equals(player)) {
                        le.setFireTicks(Math.max(le.getFireTicks(), 40));
                    }
                });

                VisualUtil.playVisual(groundLoc.add(0, 0.2, 0), null, CustomEnchant.SCORCHED_EARTH, 1.0, null, v -> {});
            }
        } else if (scorchedLevel == 0) {
            scorchedLastLoc.remove(player.getUniqueId());
        }
    }

}
