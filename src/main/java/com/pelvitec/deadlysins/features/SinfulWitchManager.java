/*
 * Turns the seventh wave of a vanilla raid into a boss encounter. The wave's raiders are removed
 * and one tagged witch spawns near where they stood, with boosted health, a purple team glow and a
 * repeating combat loop. The loop picks spells, teleports and summons by chained chance rolls, and
 * the summoned vexes, vindicators and evokers get the same buffs plus a coven tag. Damage, death
 * and pickup handlers read persistent-data tags: the witch marker, the coven tag, and a raid ID
 * string that limits who may hurt tagged mobs and pick up tagged loot. A set of raid locations
 * keeps each raid to one witch until the raid finishes or stops.
 */
package com.pelvitec.deadlysins.features;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.features.raids.types.SinfulWitchRaidDefinition;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Raider;
import org.bukkit.entity.Witch;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.event.raid.RaidSpawnWaveEvent;
import org.bukkit.event.raid.RaidStopEvent;
import org.bukkit.persistence.PersistentDataType;

public class SinfulWitchManager implements Listener {

    private final SevenDeadlySins plugin;
    /**
     * Byte marker written on each witch made by spawnSinfulWitch; the damage and death handlers
     * test only that it is present, not its value.
     */
    public static final NamespacedKey SINFUL_WITCH_KEY = new NamespacedKey("sevensins", "sinful_witch");
    private final Random random = new Random();

    // Track raids that have already spawned a witch to avoid duplicates
    private final Set<Location> raidsWithWitch = new HashSet<>();

    public SinfulWitchManager(SevenDeadlySins plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onRaidSpawnWave(RaidSpawnWaveEvent event) {
        Location raidLoc = event.getRaid().getLocation();
        // Raids are identified by their center location. A location already in the set has had its
        // witch, so later wave events for that raid are ignored until onRaidFinish or onRaidStop
        // removes it.
        if (raidsWithWitch.contains(raidLoc)) return;

        // Only spawn the Sinful Witch on the 7th wave
        int wave = event.getRaid().getSpawnedGroups();
        // Passes only when the raid reports exactly seven spawned groups at this event, so a raid
        // whose group count never reaches seven gets no witch.
        if (wave != 7) return;

        // Falls back to the raid center when the wave delivered no raiders.
        Location spawnLoc = raidLoc;

        // Use the location of a spawned raider as the spawn point
        if (!event.getRaiders().isEmpty()) {
            // The first raider's position is read before the loop below removes every raider of
            // the wave.
            spawnLoc = event.getRaiders().get(0).getLocation();

            // Remove the raiders of this wave so the witch replaces them
            for (Raider raider : event.getRaiders()) {
                raider.remove();
            }
        }

        // Spawn only 1 Sinful Witch
        int numWitches = 1;
        for (int i = 0; i < numWitches; i++) {
            // Offsets x and z independently by a value in [-5, 5); for example, nextDouble 0.8
            // gives +3 blocks. The clone leaves spawnLoc unchanged for any further iteration.
            Location wLoc = spawnLoc.clone().add(random.nextDouble() * 10 - 5, 0, random.nextDouble() * 10 - 5);
            // Puts the witch one above the highest block in that column, so the random offset
            // cannot place her inside terrain.
            wLoc.setY(wLoc.getWorld().getHighestBlockYAt(wLoc) + 1);
            spawnSinfulWitch(wLoc);
        }

        // Recorded after spawning and keyed on the raid center, not the spawn point, to match the
        // lookup above and the removals below.
        raidsWithWitch.add(raidLoc);
    }

    @EventHandler
    public void onRaidFinish(RaidFinishEvent event) {
        // Clearing the entry lets a later raid at the same center get its own witch.
        raidsWithWitch.remove(event.getRaid().getLocation());
    }

    @EventHandler
    public void onRaidStop(RaidStopEvent event) {
        // Stopped raids are cleared the same way as finished ones.
        raidsWithWitch.remove(event.getRaid().getLocation());
    }

    /**
     * Spawns the boss at the given location, which must have a world because the world is read
     * without a check, and returns the spawned witch.
     */
    public Witch spawnSinfulWitch(Location loc) {
        Witch witch = (Witch) loc.getWorld().spawnEntity(loc, EntityType.WITCH);
        witch.customName(net.kyori.adventure.text.Component.text("§5§lSinful Witch"));
        witch.setCustomNameVisible(true);
        witch.setGlowing(true);

        if (witch.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH) != null) {
            // Max health is raised before setHealth because Bukkit rejects a health value above
            // the current maximum, so swapping these two lines would fail.
            witch.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).setBaseValue(150.0);
            witch.setHealth(150.0);
        }
        if (witch.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED) != null) {
            witch.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.35);
        }

        // onWitchDamage and onWitchDeath check this marker to tell the boss apart from ordinary
        // witches.
        witch.getPersistentDataContainer().set(SINFUL_WITCH_KEY, PersistentDataType.BYTE, (byte) 1);

        // Broadcast ultimate boss warning
        for (Player p : loc.getWorld().getNearbyPlayers(loc, 100)) {
            // Every player within 100 blocks of the spawn point gets the warning, plus a
            // low-pitched wither spawn sound at their own position.
            p.sendMessage(net.kyori.adventure.text.Component.text("§5✦ §dThe air grows heavy... A §5§lSinful Witch §dhas joined the raid!"));
            p.playSound(p.getLocation(), org.bukkit.Sound.ENTITY_WITHER_SPAWN, 0.5f, 0.5f);
        }

        // Apply Coven Buffs
        applyCovenBuffs(witch);
        // The buffs and the combat loop each schedule a repeating task that cancels itself once
        // the witch is dead or invalid.
        startCombatLoop(witch);
        return witch;
    }

    /**
     * Shared by the witch and every summoned ally: adds a glow, a dark purple team outline, a
     * 64-block follow range and, for mobs, a periodic target search.
     */
    public void applyCovenBuffs(org.bukkit.entity.LivingEntity entity) {
        entity.setGlowing(true);

        // Glow Team: colors the outline dark purple
        org.bukkit.scoreboard.Scoreboard board = org.bukkit.Bukkit.getScoreboardManager().getMainScoreboard();
        // The team is looked up by name on the main scoreboard and created only when absent, so
        // its color is set just once and later calls reuse it.
        org.bukkit.scoreboard.Team team = board.getTeam("sinful_coven");
        if (team == null) {
            team = board.registerNewTeam("sinful_coven");
            team.color(net.kyori.adventure.text.format.NamedTextColor.DARK_PURPLE);
        }
        // Non-player entities join a scoreboard team by their UUID string.
        team.addEntry(entity.getUniqueId().toString());

        // Set follow range to 64 so they don't lose aggro easily and can track players moving away
        org.bukkit.attribute.AttributeInstance followRange = entity.getAttribute(Attribute.GENERIC_FOLLOW_RANGE);
        if (followRange != null) followRange.setBaseValue(64.0);

        // Only Mob subtypes can hold a target, so other living entities get the visual and range
        // buffs alone.
        if (entity instanceof org.bukkit.entity.Mob mob) {
            new org.bukkit.scheduler.BukkitRunnable() {
                @Override
                public void run() {
                    // Ends this mob's search task once it dies or is removed, so the task does not
                    // outlive the mob.
                    if (mob.isDead() || !mob.isValid()) { cancel(); return; }

                    // If they have no target, pick a survival or adventure player within 60 blocks
                    if (mob.getTarget() == null) {
                        // Takes the first survival or adventure player in the nearby list,
                        // skipping creative and spectator players. A target the mob already has is
                        // never replaced here.
                        for (Player p : mob.getWorld().getNearbyPlayers(mob.getLocation(), 60)) {
                            if (p.getGameMode() == org.bukkit.GameMode.SURVIVAL || p.getGameMode() == org.bukkit.GameMode.ADVENTURE) {
                                mob.setTarget(p);
                                break;
                            }
                        }
                    }
                }
            }.runTaskTimer(plugin, 20L, 40L); // Check every 2 seconds
        }
    }

    /**
     * Runs every 60 ticks, starting 60 ticks after spawn. Each run performs at most one action
     * from a chain of fresh rolls, so later options get a chance only when every earlier roll
     * misses.
     */
    private void startCombatLoop(Witch witch) {
        new org.bukkit.scheduler.BukkitRunnable() {
            @Override
            public void run() {
                if (witch.isDead() || !witch.isValid()) {
                    this.cancel();
                    return;
                }

                // Runs are skipped when the target is missing or not a player; the pattern binding
                // passes the player to the actions below.
                if (witch.getTarget() == null || !(witch.getTarget() instanceof Player target)) return;

                // Ratio of current to maximum health. Above 0.5 selects phase 1: 90 of 150 is 0.6,
                // while 75 of 150 is exactly 0.5 and already counts as phase 2.
                double hpPercent = witch.getHealth() / witch.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).getValue();

                // Elite AI: Contextual Casting & Jumpscares
                if (hpPercent > 0.5) {
                    // Phase 1: Aggressive / Disruptive
                    if (random.nextDouble() < 0.15) {
                        // Each else-if rolls again, so the odds per run in phase 1 are 15%
                        // teleport, 0.85 × 0.20 = 17% blindness, 0.85 × 0.80 × 0.10 = 6.8%
                        // vindicator, and about 61% nothing.
                        jumpscareTeleport(witch, target);
                    } else if (random.nextDouble() < 0.20) {
                        // Duration is in ticks and the amplifier is zero-based, so this is
                        // Blindness II for three seconds.
                        castAoESpell(witch, org.bukkit.potion.PotionEffectType.BLINDNESS, 60, 1);
                    } else if (random.nextDouble() < 0.10) {
                        spawnPowerfulAlly(witch, EntityType.VINDICATOR);
                    }
                } else {
                    // Phase 2: Desperate / High Damage
                    if (random.nextDouble() < 0.25) {
                        // Phase 2 odds per run: teleport 25%, vexes 0.75 × 0.20 = 15%, graveyard
                        // 0.60 × 0.30 = 18%, wither 0.42 × 0.20 = 8.4%, evoker 0.336 × 0.15 ≈ 5%,
                        // and nothing about 29%.
                        jumpscareTeleport(witch, target);
                    } else if (random.nextDouble() < 0.20) {
                        spawnVexSwarm(witch);
                    } else if (random.nextDouble() < 0.30) {
                        castNightmareGraveyard(witch, target);
                    } else if (random.nextDouble() < 0.20) {
                        // Wither II for five seconds (100 ticks).
                        castAoESpell(witch, org.bukkit.potion.PotionEffectType.WITHER, 100, 1);
                    } else if (random.nextDouble() < 0.15) {
                        spawnPowerfulAlly(witch, EntityType.EVOKER);
                    }
                }
            }
        }.runTaskTimer(plugin, 60L, 60L); // 3 seconds per check
    }

    /**
     * Plays the cast sound and particles at the witch, then applies the effect to every player
     * inside an 8-block box around her, whatever their game mode.
     */
    private void castAoESpell(Witch witch, org.bukkit.potion.PotionEffectType effectType, int duration, int amplifier) {
        witch.getWorld().playSound(witch.getLocation(), org.bukkit.Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0.8f);
        witch.getWorld().spawnParticle(org.bukkit.Particle.WITCH, witch.getLocation().add(0, 1, 0), 50, 1, 1, 1, 0.1);

        for (org.bukkit.entity.Entity e : witch.getNearbyEntities(8, 8, 8)) {
            if (e instanceof Player p) {
                p.addPotionEffect(new org.bukkit.potion.PotionEffect(effectType, duration, amplifier));
            }
        }
    }

    /**
     * Schedules six fang waves half a second apart. Each wave strikes the target and places a ring
     * of eight fangs around the witch's position at that moment.
     */
    private void castNightmareGraveyard(Witch witch, Player target) {
        witch.getWorld().playSound(witch.getLocation(), org.bukkit.Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 0.5f);
        witch.getWorld().spawnParticle(org.bukkit.Particle.SOUL_FIRE_FLAME, witch.getLocation().add(0, 1, 0), 100, 2, 1, 2, 0.1);

        new org.bukkit.scheduler.BukkitRunnable() {
            int step = 0;
            @Override
            public void run() {
                // step runs 0 to 5, and the run after step 5 cancels, giving six waves; a dead
                // witch ends them early.
                if (step > 5 || witch.isDead()) { cancel(); return; }

                // Strike the player directly first
                if (target.isValid()) {
                    // Fangs on the target are skipped once the player is no longer valid, while
                    // the ring below still fires.
                    Location tLoc = target.getLocation();
                    witch.getWorld().spawnEntity(tLoc, EntityType.EVOKER_FANGS);
                }

                // Then a widening ring of fangs
                for (int i = 0; i < 8; i++) {
                    // Places eight fangs 45 degrees apart and turns the whole ring by 0.5 radians
                    // per step, while the radius grows from 3 blocks at step 0 to 8 at step 5. For
                    // example, step 2 puts fang 0 at angle 1.0 rad, 5 blocks out.
                    double angle = (Math.PI / 4) * i + (step * 0.5);
                    double radius = 3 + step;
                    double x = witch.getLocation().getX() + radius * Math.cos(angle);
                    double z = witch.getLocation().getZ() + radius * Math.sin(angle);
                    Location fangLoc = new Location(witch.getWorld(), x, witch.getLocation().getY(), z);
                    // Each fang snaps to one above the highest block in its column so it appears
                    // on the surface over uneven ground.
                    fangLoc.setY(witch.getWorld().getHighestBlockYAt(fangLoc) + 1);
                    witch.getWorld().spawnEntity(fangLoc, EntityType.EVOKER_FANGS);
                }
                step++;
            }
        }.runTaskTimer(plugin, 0L, 10L); // One wave every half second
    }

    /**
     * Three vexes appear up to 2 blocks off on x and z and 2 blocks above the witch, with no
     * ground snap. Each gets the coven buffs and the coven tag, so onRaiderDeath handles its
     * drops.
     */
    private void spawnVexSwarm(Witch witch) {
        witch.getWorld().playSound(witch.getLocation(), org.bukkit.Sound.ENTITY_VEX_AMBIENT, 1f, 0.5f);
        witch.getWorld().playSound(witch.getLocation(), org.bukkit.Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1f, 0.5f);
        for (int i = 0; i < 3; i++) {
            Location spawnLoc = witch.getLocation().add(random.nextDouble() * 4 - 2, 2, random.nextDouble() * 4 - 2);
            org.bukkit.entity.Entity vex = witch.getWorld().spawnEntity(spawnLoc, EntityType.VEX);
            if (vex instanceof org.bukkit.entity.LivingEntity le) {
                applyCovenBuffs(le);
                le.getPersistentDataContainer().set(SinfulWitchRaidDefinition.COVEN_RAIDER_KEY, PersistentDataType.BYTE, (byte)1);
            }
        }
    }

    /**
     * Summons one ally of the given type on the surface near the witch. The coven tag sends its
     * drops through onRaiderDeath.
     */
    private void spawnPowerfulAlly(Witch witch, EntityType type) {
        witch.getWorld().playSound(witch.getLocation(), org.bukkit.Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 0.8f);
        witch.getWorld().spawnParticle(org.bukkit.Particle.PORTAL, witch.getLocation(), 50, 1, 1, 1, 0.1);

        Location spawnLoc = witch.getLocation().add(random.nextDouble() * 4 - 2, 0, random.nextDouble() * 4 - 2);
        spawnLoc.setY(witch.getWorld().getHighestBlockYAt(spawnLoc) + 1);

        org.bukkit.entity.Entity ally = witch.getWorld().spawnEntity(spawnLoc, type);
        // Only raiders are handed the witch's current target; the combat loop calls this only
        // while that target is a player.
        if (ally instanceof org.bukkit.entity.LivingEntity le) {
            applyCovenBuffs(le);
            le.getPersistentDataContainer().set(SinfulWitchRaidDefinition.COVEN_RAIDER_KEY, PersistentDataType.BYTE, (byte)1);
            // Give them a target if they spawn in combat
            if (le instanceof Raider raider) raider.setTarget(witch.getTarget());
        }
    }

    /**
     * Moves the witch behind the target and hits them with sounds, Darkness, Slowness III and a
     * title.
     */
    private void jumpscareTeleport(Witch witch, Player target) {
        witch.getWorld().playSound(witch.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0.5f);
        witch.getWorld().spawnParticle(org.bukkit.Particle.PORTAL, witch.getLocation(), 100, 1, 2, 1, 0.1);

        // Teleport to behind the player
        Location tpLoc = target.getLocation().clone();
        // getDirection points where the target looks, so multiplying by -2 steps two blocks
        // backward. Because the direction includes pitch, Y is reset below, and looking steeply up
        // or down shortens the horizontal offset.
        tpLoc.add(tpLoc.getDirection().multiply(-2));
        tpLoc.setY(target.getLocation().getY());
        // The teleport keeps the target's yaw and pitch, so the witch faces the same way as the
        // player, toward their back.
        witch.teleport(tpLoc);

        witch.getWorld().playSound(tpLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0.5f);
        witch.getWorld().spawnParticle(org.bukkit.Particle.PORTAL, tpLoc, 100, 1, 2, 1, 0.1);

        // Jumpscare the player
        target.playSound(target.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1.5f);
        // The two false flags mark the effects as not ambient and without particles. Darkness
        // lasts 5 seconds and Slowness III lasts 3.
        target.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.DARKNESS, 100, 0, false, false));
        target.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.SLOWNESS, 60, 2, false, false));
        // The title fades in over 0.2 s, stays 1 s and fades out over 0.5 s.
        target.showTitle(net.kyori.adventure.title.Title.title(
            net.kyori.adventure.text.Component.text("§4§k|||||"),
            net.kyori.adventure.text.Component.text("§cLook behind you..."),
            net.kyori.adventure.title.Title.Times.times(
                java.time.Duration.ofMillis(200),
                java.time.Duration.ofMillis(1000),
                java.time.Duration.ofMillis(500)
            )
        ));
    }

    /**
     * Runs two checks on each entity-on-entity hit: a party gate for raid-tagged mobs, then a 25%
     * chance that the marked witch blinks behind a player who struck her.
     */
    @EventHandler
    public void onWitchDamage(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        // 1. Block strangers FIRST
        if (event.getEntity().getPersistentDataContainer().has(com.pelvitec.deadlysins.features.raids.ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING)) {
            // The stored string must be a UUID, since UUID.fromString throws on any other text.
            String raidIdStr = event.getEntity().getPersistentDataContainer().get(com.pelvitec.deadlysins.features.raids.ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING);
            if (raidIdStr != null) {
                // An ID the raid manager no longer knows leaves the hit unrestricted.
                com.pelvitec.deadlysins.features.raids.ActiveRaid raid = plugin.getRaidManager().getRaid(java.util.UUID.fromString(raidIdStr));
                if (raid != null) {
                    Player damager = null;
                    // Only direct player hits and player-shot projectiles count; damage from other
                    // sources, such as a tamed wolf, is never blocked here.
                    if (event.getDamager() instanceof Player directPlayer) {
                        damager = directPlayer;
                    } else if (event.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player shooterPlayer) {
                        damager = shooterPlayer;
                    }

                    if (damager != null && !raid.getParty().getMembers().contains(damager.getUniqueId())) {
                        event.setCancelled(true);
                        damager.sendMessage("§cYou are not in the party that started this raid!");
                        // Returning here also skips the evasive teleport for blocked hits.
                        return;
                    }
                }
            }
        }

        // 2. Sinful Witch Evasive Teleport
        if (event.getEntity() instanceof Witch witch && witch.getPersistentDataContainer().has(SINFUL_WITCH_KEY, PersistentDataType.BYTE)) {
            if (random.nextDouble() < 0.25) {
                // Projectile hits never trigger the blink even when the 25% roll succeeds, because
                // the damager must be the player entity itself.
                if (event.getDamager() instanceof Player attacker) {
                    // Uses the same two-blocks-behind placement as jumpscareTeleport, with Y
                    // pinned to the attacker's feet. The damage is not cancelled, so the witch
                    // takes the hit and then moves.
                    Location tpLoc = attacker.getLocation().add(attacker.getLocation().getDirection().multiply(-2));
                    tpLoc.setY(attacker.getLocation().getY());
                    witch.getWorld().spawnParticle(org.bukkit.Particle.PORTAL, witch.getLocation(), 30, 0.5, 1, 0.5, 0.1);
                    witch.getWorld().playSound(witch.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
                    witch.teleport(tpLoc);
                    witch.getWorld().spawnParticle(org.bukkit.Particle.PORTAL, tpLoc, 30, 0.5, 1, 0.5, 0.1);
                    witch.getWorld().playSound(tpLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
                }
            }
        }
    }

    @EventHandler
    public void onWitchDeath(EntityDeathEvent event) {
        // Only the marked boss passes; ordinary witches fall through untouched.
        if (event.getEntity() instanceof Witch witch && witch.getPersistentDataContainer().has(SINFUL_WITCH_KEY, PersistentDataType.BYTE)) {
            // 100% drop Witch Dust
            if (random.nextDouble() < 1.0) {
                // The dust stack from AcquisitionListener is tagged here before dropping so that
                // onPickup can restrict it to the raid's party.
                org.bukkit.inventory.ItemStack dustStack = AcquisitionListener.getWitchDust();
                // Tag the dropped item with the raid ID
                String raidIdStr = witch.getPersistentDataContainer().get(com.pelvitec.deadlysins.features.raids.ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING);
                // Without a raid ID on the witch, the dust drops untagged and anyone can pick it
                // up.
                if (raidIdStr != null) {
                    org.bukkit.inventory.meta.ItemMeta meta = dustStack.getItemMeta();
                    if (meta != null) {
                        meta.getPersistentDataContainer().set(com.pelvitec.deadlysins.features.raids.ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING, raidIdStr);
                        dustStack.setItemMeta(meta);
                    }
                }

                // The returned Item entity is what the glow and the beam task track.
                org.bukkit.entity.Item droppedDust = witch.getWorld().dropItemNaturally(witch.getLocation(), dustStack);

                // Make the Witch Dust glow so players can easily spot it
                droppedDust.setGlowing(true);

                // Spawn a tall purple light beam that lasts until the item is gone
                new org.bukkit.scheduler.BukkitRunnable() {
                    @Override
                    public void run() {
                        // The beam automatically stops if the dust is picked up or despawns!
                        if (!droppedDust.isValid() || droppedDust.isDead()) {
                            this.cancel();
                            return;
                        }

                        // Reads the item's current position on each run, so the beam follows the
                        // item if it moves; runs repeat every 5 ticks, four times a second.
                        Location loc = droppedDust.getLocation();
                        // Draw a 15-block tall purple beacon beam
                        for (double y = 0; y < 15.0; y += 0.2) {
                            // Heights step by 0.2 up to just under 15, about 75 layers, each with
                            // five portal particles and one end rod on every run.
                            loc.getWorld().spawnParticle(org.bukkit.Particle.PORTAL, loc.clone().add(0, y, 0), 5, 0.1, 0.1, 0.1, 0.01);
                            loc.getWorld().spawnParticle(org.bukkit.Particle.END_ROD, loc.clone().add(0, y, 0), 1, 0, 0, 0, 0);
                        }
                        // Dramatic swirling dragon breath at the base
                        loc.getWorld().spawnParticle(org.bukkit.Particle.DRAGON_BREATH, loc, 5, 0.2, 0.2, 0.2, 0);
                    }
                }.runTaskTimer(plugin, 0L, 5L);
            }

            // Death VFX
            witch.getWorld().spawnParticle(org.bukkit.Particle.SOUL, witch.getLocation(), 100, 0.5, 1, 0.5, 0.1);
            witch.getWorld().playSound(witch.getLocation(), Sound.ENTITY_WITHER_DEATH, 0.5f, 1.5f);

            // getKiller is set only when a player made the kill, so only that player gets the
            // message.
            if (witch.getKiller() != null) {
                witch.getKiller().sendMessage(net.kyori.adventure.text.Component.text("§5✦ §dThe Sinful Witch has been defeated! The dust settles..."));
            }
        }
    }

    @EventHandler
    public void onRaiderDeath(EntityDeathEvent event) {
        // Vanilla drops of coven-tagged mobs are discarded first, so only the rolls below remain.
        if (event.getEntity().getPersistentDataContainer().has(SinfulWitchRaidDefinition.COVEN_RAIDER_KEY, PersistentDataType.BYTE)) {
            event.getDrops().clear();
            // Drop Coven Token
            if (random.nextDouble() < 0.05) event.getDrops().add(AcquisitionListener.getCovenToken());
            // Drop Cursed Fabric (Very rare 10% for high tiers only)
            if (event.getEntity().getType() == EntityType.VINDICATOR || event.getEntity().getType() == EntityType.EVOKER) {
                // Vindicators and evokers roll both independently, a 5% token and a 10% fabric, so
                // both drop together about 0.5% of the time; vexes roll only the token.
                if (random.nextDouble() < 0.10) event.getDrops().add(AcquisitionListener.getCursedFabric());
            }

            // Every drop left after the rolls is stamped with the raid ID so onPickup can gate it;
            // with no ID on the mob, the drops stay open to all.
            String raidIdStr = event.getEntity().getPersistentDataContainer().get(com.pelvitec.deadlysins.features.raids.ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING);
            if (raidIdStr != null) {
                for (org.bukkit.inventory.ItemStack item : event.getDrops()) {
                    org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.getPersistentDataContainer().set(com.pelvitec.deadlysins.features.raids.ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING, raidIdStr);
                        item.setItemMeta(meta);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onPickup(org.bukkit.event.entity.EntityPickupItemEvent event) {
        // Only player pickups are checked; other entities picking up the item are not stopped
        // here.
        if (event.getEntity() instanceof Player player) {
            org.bukkit.inventory.meta.ItemMeta meta = event.getItem().getItemStack().getItemMeta();
            if (meta != null && meta.getPersistentDataContainer().has(com.pelvitec.deadlysins.features.raids.ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING)) {
                String raidIdStr = meta.getPersistentDataContainer().get(com.pelvitec.deadlysins.features.raids.ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING);
                // Tagged items from a raid the manager no longer tracks can be picked up by
                // anyone. While the raid is tracked, only party members can.
                com.pelvitec.deadlysins.features.raids.ActiveRaid raid = plugin.getRaidManager().getRaid(java.util.UUID.fromString(raidIdStr));
                if (raid != null && !raid.getParty().getMembers().contains(player.getUniqueId())) {
                    event.setCancelled(true);
                }
            }
        }
    }
}
