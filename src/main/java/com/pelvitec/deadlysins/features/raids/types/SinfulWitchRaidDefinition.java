/*
 * Stages a seven-wave witch-themed raid, supplying the raid's name, bar colour and wave count plus
 * its start, per-wave and victory behaviour. onStart and onVictory reach only party members
 * online, in the same world and within 150 blocks, while each spawnWave call reaches every player
 * within 150 blocks. Waves below the maximum spawn mob counts that grow with the wave number, and
 * the last wave spawns the boss witch from the witch manager with fixed-stat escorts. Raid
 * combatants are tagged with COVEN_RAIDER_KEY and appended to the caller's trackedEntities list.
 * Placement goes through getSafeSpawnLocation, which shares one Random with the victory fireworks.
 */
package com.pelvitec.deadlysins.features.raids.types;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.features.SinfulWitchManager;
import com.pelvitec.deadlysins.features.party.Party;
import com.pelvitec.deadlysins.features.raids.RaidDefinition;

import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Witch;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class SinfulWitchRaidDefinition implements RaidDefinition {

    private final SevenDeadlySins plugin;
    private final SinfulWitchManager witchManager;

    /**
     * Byte flag set to 1 in the persistent data of raid combatants: the boss witch, the final-wave
     * escorts and every living mob made by spawnEntity carry it, while the wave 3 bats do not.
     */
    public static final org.bukkit.NamespacedKey COVEN_RAIDER_KEY = new org.bukkit.NamespacedKey("sevensins", "coven_raider");
    /**
     * Shared by spawn placement and victory firework offsets.
     */
    private final Random random = new Random();

    public SinfulWitchRaidDefinition(SevenDeadlySins plugin, SinfulWitchManager witchManager) {
        this.plugin = plugin;
        this.witchManager = witchManager;
    }

    @Override
    public String getName() {
        return "§5§lSINFUL WITCH RAID";
    }

    @Override
    public org.bukkit.boss.BarColor getBossBarColor() {
        return org.bukkit.boss.BarColor.PURPLE;
    }

    @Override
    public int getMaxWaves() {
        // A wave number equal to this value takes the boss branch in spawnWave; lower waves take
        // the scaled-count branch.
        return 7;
    }

    @Override
    public void onStart(Location center, Party party) {
        World world = center.getWorld();
        if (world != null) {
            world.playSound(center, Sound.ENTITY_WITHER_SPAWN, 1f, 0.5f);
            world.playSound(center, Sound.WEATHER_RAIN, 2f, 1f);
        }

        for (UUID memberId : party.getMembers()) {
            Player p = Bukkit.getPlayer(memberId);
            if (p != null && p.getWorld().equals(world) && p.getLocation().distanceSquared(center) <= 150 * 150) {
                p.showTitle(net.kyori.adventure.title.Title.title(
                        Component.text("§4§lNIGHTMARE AWAKENS"),
                        Component.text("§cThe Sinful Witch's coven has arrived..."),
                        net.kyori.adventure.title.Title.Times.times(Duration.ofSeconds(1), Duration.ofSeconds(4), Duration.ofSeconds(1))));
                p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 100, 0, false, false));
            }
        }
    }

    @Override
    public void spawnWave(int wave, Location center, List<LivingEntity> trackedEntities) {
        World world = center.getWorld();
        if (world == null)
            return;

        world.playSound(center, Sound.EVENT_RAID_HORN, 10f, 0.7f);

        // Spooky start sound & Mini-cutscene!
        String subtitle = switch (wave) {
            case 1 -> "§cThe Awakening...";
            case 2 -> "§cThe Shadows Approach...";
            case 3 -> "§cThe Coven Arrives...";
            case 4 -> "§cTremors of the Dark...";
            case 5 -> "§cIllusions and Despair...";
            case 6 -> "§cThe Vanguard...";
            default -> "§dThe darkness thickens...";
        };

        for (Player p : center.getWorld().getNearbyPlayers(center, 150)) {
            p.showTitle(net.kyori.adventure.title.Title.title(
                    Component.text("§4§lWAVE " + wave),
                    Component.text(subtitle),
                    net.kyori.adventure.title.Title.Times.times(Duration.ofSeconds(1), Duration.ofSeconds(3),
                            Duration.ofSeconds(1))));
        }

        // Worked counts from the formulas: wave 1 gives 3 pillagers only; wave 4 gives 6
        // pillagers, 4 vindicators, 2 witches, 1 evoker and 1 ravager (14); wave 6 gives 8
        // pillagers, 6 vindicators, 3 witches, 3 evokers, 1 illusioner and 2 ravagers (23).
        if (wave < getMaxWaves()) {
            int numPillagers = 2 + wave;
            int numVindicators = wave > 1 ? wave : 0;
            // Integer division, so waves 3 and 4 each get 1 witch, wave 5 gets 2 and wave 6 gets 3.
            int numWitches = wave > 2 ? wave / 2 : 0;

            int numEvokers = wave > 3 ? wave - 3 : 0; // Wave 4: 1, Wave 5: 2, Wave 6: 3
            int numIllusioners = wave > 4 ? 1 : 0; // Waves 5-6: 1
            int numRavagers = wave >= 4 ? (1 + (wave > 5 ? 1 : 0)) : 0; // Waves 4-5: 1, Wave 6: 2

            // Atmosphere runs before the mobs spawn; waves without a case here get none, and the
            // storm from wave 1 and the midnight from wave 6 last until onVictory resets weather
            // and time.
            switch (wave) {
                case 1 -> {
                    world.setStorm(true);
                    world.setThundering(true);
                    // A lightning effect only, so nothing at the strike point is damaged or set
                    // alight.
                    world.strikeLightningEffect(getSafeSpawnLocation(center));
                }
                case 2 -> {
                    for (Player p : center.getWorld().getNearbyPlayers(center, 150))
                        p.playSound(p.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 0.5f);
                }
                case 3 -> {
                    world.spawnParticle(Particle.WITCH, center.clone().add(0, 5, 0), 500, 10, 5, 10, 0.1);
                    for (int i = 0; i < 5; i++) {
                        // Bats are spawned straight into the world, so they are neither tagged,
                        // buffed nor added to trackedEntities.
                        world.spawnEntity(getSafeSpawnLocation(center), EntityType.BAT);
                    }
                }
                case 4 -> {
                    for (Player p : center.getWorld().getNearbyPlayers(center, 150)) {
                        // 100 ticks is 5 seconds of nausea; the wave 5 blindness below lasts 60
                        // ticks, 3 seconds.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 100, 0));
                        p.playSound(p.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 1f, 0.5f);
                    }
                }
                case 5 -> {
                    for (Player p : center.getWorld().getNearbyPlayers(center, 150)) {
                        p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 0));
                        p.playSound(p.getLocation(), Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1f, 1f);
                    }
                }
                case 6 -> {
                    world.setTime(18000); // Midnight
                    for (Player p : center.getWorld().getNearbyPlayers(center, 150))
                        p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 100, 0));
                }
            }

            // Every non-boss mob goes through spawnEntity, so each one is tagged, buffed, given
            // 1.5 times its base health and tracked.
            for (int i = 0; i < numPillagers; i++)
                spawnEntity(center, EntityType.PILLAGER, trackedEntities);
            for (int i = 0; i < numVindicators; i++)
                spawnEntity(center, EntityType.VINDICATOR, trackedEntities);
            for (int i = 0; i < numWitches; i++)
                spawnEntity(center, EntityType.WITCH, trackedEntities);
            for (int i = 0; i < numEvokers; i++)
                spawnEntity(center, EntityType.EVOKER, trackedEntities);
            for (int i = 0; i < numIllusioners; i++)
                spawnEntity(center, EntityType.ILLUSIONER, trackedEntities);
            for (int i = 0; i < numRavagers; i++)
                spawnEntity(center, EntityType.RAVAGER, trackedEntities);

        } else {
            // Final boss wave
            for (Player p : center.getWorld().getNearbyPlayers(center, 150)) {
                p.showTitle(net.kyori.adventure.title.Title.title(
                        Component.text("§5§lTHE SINFUL COVEN"),
                        Component.text("§dThey have come for your soul..."),
                        net.kyori.adventure.title.Title.Times.times(Duration.ofSeconds(1), Duration.ofSeconds(4),
                                Duration.ofSeconds(1))));
                p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 0.5f);
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 0.8f);
            }

            // One anchor for the boss; escorts are placed around this point rather than the raid
            // center, so they land within 15 blocks per axis of it.
            Location spawnLoc = getSafeSpawnLocation(center);

            // Lots of Lightning
            world.strikeLightningEffect(spawnLoc);
            world.strikeLightningEffect(spawnLoc.clone().add(2, 0, 2));
            world.strikeLightningEffect(spawnLoc.clone().add(-2, 0, -2));
            world.spawnParticle(Particle.DRAGON_BREATH, spawnLoc, 500, 3, 3, 3, 0.1);
            world.spawnParticle(Particle.PORTAL, spawnLoc, 1000, 5, 5, 5, 0.5);

            // 1. Spawn the Sinful Witch
            Witch witch = witchManager.spawnSinfulWitch(spawnLoc);
            // If the manager returns null, the wave goes on with only the escorts tracked.
            if (witch != null) {
                witch.getPersistentDataContainer().set(COVEN_RAIDER_KEY, PersistentDataType.BYTE, (byte) 1);
                trackedEntities.add(witch);
            }

            // 2. Spawn 4 Super-Evokers
            for (int i = 0; i < 4; i++) {
                // The cast relies on spawnEntity returning a living entity for EVOKER.
                LivingEntity evoker = (LivingEntity) world.spawnEntity(getSafeSpawnLocation(spawnLoc), EntityType.EVOKER);
                evoker.getPersistentDataContainer().set(COVEN_RAIDER_KEY, PersistentDataType.BYTE, (byte) 1);
                witchManager.applyCovenBuffs(evoker);

                org.bukkit.attribute.AttributeInstance health = evoker
                        .getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH);
                // The base is raised before setHealth because current health may not exceed max
                // health; the result is a fixed 100, not the 1.5 multiplier that spawnEntity
                // applies.
                if (health != null) {
                    health.setBaseValue(100.0);
                    evoker.setHealth(100.0);
                }
                trackedEntities.add(evoker);
            }

            // 3. Spawn 5 Elite Vindicators
            for (int i = 0; i < 5; i++) {
                // Vindicators here skip spawnEntity's health boost and get absolute base values
                // instead: speed 0.42 and attack damage 15, set only when the attribute exists.
                LivingEntity vindicator = (LivingEntity) world.spawnEntity(getSafeSpawnLocation(spawnLoc), EntityType.VINDICATOR);
                vindicator.getPersistentDataContainer().set(COVEN_RAIDER_KEY, PersistentDataType.BYTE, (byte) 1);
                witchManager.applyCovenBuffs(vindicator);
                org.bukkit.attribute.AttributeInstance speed = vindicator
                        .getAttribute(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED);
                if (speed != null)
                    speed.setBaseValue(0.42);
                org.bukkit.attribute.AttributeInstance atk = vindicator
                        .getAttribute(org.bukkit.attribute.Attribute.GENERIC_ATTACK_DAMAGE);
                if (atk != null)
                    atk.setBaseValue(15.0);
                trackedEntities.add(vindicator);
            }
        }
    }

    /**
     * Spawns one mob at a random safe spot, tags it, applies coven buffs and multiplies base max
     * health by 1.5, e.g. a base of 24 becomes 36 with current health filled to 36; a spawned
     * entity that is not living is left in the world untracked.
     */
    private void spawnEntity(Location center, EntityType type, List<LivingEntity> trackedEntities) {
        Location spawnLoc = getSafeSpawnLocation(center);
        // getSafeSpawnLocation returns the center unchanged when its world is null, so this guard
        // also covers that case.
        if (spawnLoc.getWorld() == null)
            return;

        org.bukkit.entity.Entity entity = spawnLoc.getWorld().spawnEntity(spawnLoc, type);
        if (entity instanceof LivingEntity le) {
            le.getPersistentDataContainer().set(COVEN_RAIDER_KEY, PersistentDataType.BYTE, (byte) 1);
            witchManager.applyCovenBuffs(le);

            // Apply a generic HP boost
            org.bukkit.attribute.AttributeInstance hp = le
                    .getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH);
            if (hp != null) {
                hp.setBaseValue(hp.getBaseValue() * 1.5);
                // Reads the new base back so current health starts full; setting the base first
                // keeps setHealth within the allowed maximum.
                le.setHealth(hp.getBaseValue());
            }

            trackedEntities.add(le);
        }
    }

    /**
     * Makes up to 10 tries at a random point with x and z offsets in [-15, 15), one block above
     * the highest block there, accepting it when that block and the one above are both air so a
     * two-block mob fits.
     */
    private Location getSafeSpawnLocation(Location center) {
        World world = center.getWorld();
        if (world == null)
            return center;

        for (int i = 0; i < 10; i++) {
            double x = center.getX() + (random.nextDouble() * 30 - 15);
            double z = center.getZ() + (random.nextDouble() * 30 - 15);

            // Math.floor matters for negative coordinates: x = -3.2 floors to -4, where a plain
            // int cast would give -3 and check the wrong column.
            int y = world.getHighestBlockYAt((int) Math.floor(x), (int) Math.floor(z)) + 1;
            Location loc = new Location(world, x, y, z);

            // Ensure not spawning in a block
            if (loc.getBlock().getType().isAir() && loc.clone().add(0, 1, 0).getBlock().getType().isAir()) {
                return loc;
            }
        }
        // Used after 10 failed tries, with no air check, two blocks above the center.
        return center.clone().add(0, 2, 0); // Fallback
    }

    @Override
    public void onVictory(Party party, Location center) {
        World world = center.getWorld();
        if (world != null) {
            world.playSound(center, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            world.spawnParticle(Particle.TOTEM_OF_UNDYING, center.clone().add(0, 5, 0), 1000, 20, 10, 20, 0.5);

            // Weather break
            world.setStorm(false);
            world.setThundering(false);
            world.setTime(6000); // Broad daylight

            // Fireworks
            for (int i = 0; i < 5; i++) {
                // Offsets are whole blocks: x and z in [-5, 4], y in [0, 4] above the center.
                Location fwLoc = center.clone().add(random.nextInt(10) - 5, random.nextInt(5), random.nextInt(10) - 5);
                org.bukkit.entity.Firework fw = (org.bukkit.entity.Firework) world.spawnEntity(fwLoc,
                        EntityType.FIREWORK_ROCKET);
                org.bukkit.inventory.meta.FireworkMeta meta = fw.getFireworkMeta();
                meta.addEffect(org.bukkit.FireworkEffect.builder()
                        .withColor(Color.PURPLE)
                        .withFade(Color.WHITE)
                        .with(org.bukkit.FireworkEffect.Type.BALL_LARGE)
                        .trail(true)
                        .build());
                // Power sets how long each rocket flies before bursting.
                meta.setPower(2);
                fw.setFireworkMeta(meta);
            }
        }

        for (UUID memberId : party.getMembers()) {
            Player p = Bukkit.getPlayer(memberId);
            if (p != null && p.getWorld().equals(world) && p.getLocation().distanceSquared(center) <= 150 * 150) {
                p.showTitle(net.kyori.adventure.title.Title.title(
                        Component.text("§a§lVICTORY"),
                        Component.text("§2The coven has been purged!"),
                        net.kyori.adventure.title.Title.Times.times(Duration.ofSeconds(1), Duration.ofSeconds(5),
                                Duration.ofSeconds(1))));

                // The check makes the grant, title, sound and broadcast happen once per player;
                // the advancement title replaces the victory title shown just before it.
                if (!plugin.getAdvancementManager().hasAdvancement(p, "witch_slayer")) {
                    plugin.getAdvancementManager().grantAdvancement(p, "witch_slayer");
                    p.showTitle(net.kyori.adventure.title.Title.title(
                            Component.text("§6§lAdvancement Made!"),
                            Component.text("§eThe Witch Slayer"),
                            net.kyori.adventure.title.Title.Times.times(Duration.ofSeconds(1), Duration.ofSeconds(5),
                                    Duration.ofSeconds(1))));
                    p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
                    // Sent to everyone on the server, not only the party.
                    Bukkit.getServer().broadcast(Component.text("§e" + p.getName()
                            + " has slain the Sinful Coven and earned the title of The Witch Slayer!"));
                }

            }
        }
    }
}
