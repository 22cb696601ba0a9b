/*
 * Plays timed particle and sound effects for abilities and reports each living entity caught in an
 * effect's area through a caller-supplied callback. Every public method builds its own set of hit
 * UUIDs. Most then schedule a BukkitRunnable on the plugin that redraws, grows or moves the effect
 * every one or two ticks, calls checkHitbox each run and cancels itself after a fixed count.
 * Slashes, rings, spheres, pulses and helixes are drawn through GeometricRenderer. The plugin
 * field is read once, when the class is first initialized.
 */
package com.pelvitec.deadlysins.utils;

import com.pelvitec.deadlysins.SevenDeadlySins;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class AnimeAnimationEngine {

    /**
     * Scans an axis-aligned box around loc whose half-size on every axis is radius, so it is a
     * cube, not a sphere. The UUID is recorded before onHit runs, and entities already in
     * hitTargets are skipped, so a runnable that calls this every tick still reports each entity
     * once per effect. A null onHit or attacker turns the call into a no-op, so an effect with no
     * attacker hits nothing.
     */
    private static void checkHitbox(Location loc, double radius, Player attacker, Set<UUID> hitTargets, Consumer<LivingEntity> onHit) {
        if (onHit == null || attacker == null || loc.getWorld() == null) return;
        for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, radius, radius)) {
            if (e instanceof LivingEntity le && !e.equals(attacker) && !hitTargets.contains(e.getUniqueId())) {
                hitTargets.add(e.getUniqueId());
                onHit.accept(le);
            }
        }
    }

    /**
     * Holds whatever getInstance returns at class initialization; every runTaskTimer and
     * runTaskLater call below schedules on it.
     */
    private static final SevenDeadlySins plugin = SevenDeadlySins.getInstance();

    /**
     * The runnable advances the passed-in center Location itself, so the caller's object moves.
     * The delayed blast at tick 4 also plays at the advanced point rather than the original spot.
     */
    public static void playHeavyStrike(Location center, Vector dir, Color color, Particle secondary, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        Set<UUID> hitTargets = new HashSet<>();
        world.spawnParticle(Particle.END_ROD, center, 10, 0.5,0.5,0.5,0.1);
        checkHitbox(center, 4.0, attacker, hitTargets, onHit);
        world.playSound(center, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 1.5f);
        
        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                // Runs for ticks 0 to 3, giving four slashes with sizes 1.5, 2.0, 2.5 and 3.0. The
                // hitbox radius equals the slash size, and with a unit-length dir the center ends
                // up 2 blocks ahead.
                if (ticks > 3) { cancel(); return; }
                double size = 1.5 + (ticks * 0.5);
                GeometricRenderer.spawnSlash(center, dir, color, false, size);
                if (secondary != null) {
                    GeometricRenderer.spawnSlash(center.clone().add(0, 0.5, 0), dir, null, false, size, secondary);
                }
                checkHitbox(center, size, attacker, hitTargets, onHit);
                center.add(dir.clone().multiply(0.5));
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
        
        // Delayed 4 ticks to match the four slash frames, so the boom lands once the slash has
        // finished moving.
        new BukkitRunnable() {
             @Override public void run() {
                 world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 0.5f, 2f);
                 GeometricRenderer.spawnRing(center, Particle.SONIC_BOOM, 2.0, 5, null);
             }
        }.runTaskLater(plugin, 4L);
    }

    /**
     * Draws for ticks 0 to 30 (31 frames) with a fixed 4-block hitbox. The collapse burst plays on
     * tick 31, and the task is cancelled in the same run.
     */
    public static void playBlackHole(Location center, Color color, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        Set<UUID> hitTargets = new HashSet<>();
        world.playSound(center, Sound.BLOCK_BEACON_ACTIVATE, 1f, 0.5f);
        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                if (ticks > 30) {
                    world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.8f);
                    world.spawnParticle(Particle.EXPLOSION, center, 1);
                    GeometricRenderer.spawnSphere(center, Particle.SQUID_INK, 3.0, 30, null);
                    GeometricRenderer.spawnPulse(center, Particle.DUST, 4.0, 2, new Particle.DustOptions(color, 2.0f));
                    cancel(); return;
                }
                // Inward pulling particles
                for (int i=0; i<3; i++) {
                    // getRandom gives components in [0,1). Shifting by 0.5 centres the result on
                    // the origin, normalizing turns it into a direction, and the scale places the
                    // particle 3 to 5 blocks out.
                    Vector v = Vector.getRandom().subtract(new Vector(0.5, 0.5, 0.5)).normalize().multiply(3 + ThreadLocalRandom.current().nextDouble() * 2);
                    Location spawnLoc = center.clone().add(v);
                    Vector inward = center.toVector().subtract(spawnLoc.toVector()).normalize().multiply(0.2);
                    // With a count of 0, Bukkit treats the offsets as a direction and 0.5 as
                    // speed. Each particle is therefore launched along inward, toward center.
                    world.spawnParticle(Particle.SQUID_INK, spawnLoc, 0, inward.getX(), inward.getY(), inward.getZ(), 0.5);
                }
                world.spawnParticle(Particle.DUST, center, 3, 0.2,0.2,0.2, 0, new Particle.DustOptions(Color.BLACK, 2.5f));
                checkHitbox(center, 4.0, attacker, hitTargets, onHit);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public static void playHolyPillar(Location center, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        Set<UUID> hitTargets = new HashSet<>();
        world.playSound(center, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.8f, 1.8f);
        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                // Sixteen frames, ticks 0 to 15. Each frame stacks layers at y = 0, 2, 4, 6 and 8.
                if (ticks > 15) { cancel(); return; }
                for(int y=0; y<10; y+=2) {
                    GeometricRenderer.spawnRing(center.clone().add(0, y, 0), p, 1.5, 10, null);
                    world.spawnParticle(Particle.DUST, center.clone().add(0, y, 0), 5, 0.5, 0.5, 0.5, 0.0, new Particle.DustOptions(color, 2.0f));
                }
                // The wide ground ring and bell play only on the first frame.
                if (ticks == 0) {
                    GeometricRenderer.spawnRing(center, Particle.END_ROD, 3.0, 20, null);
                    world.playSound(center, Sound.BLOCK_BELL_RESONATE, 1.0f, 1.0f);
                }
                checkHitbox(center, 4.0, attacker, hitTargets, onHit);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public static void playMagicalCircle(Location center, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        Set<UUID> hitTargets = new HashSet<>();
        world.playSound(center, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.5f);
        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                // The circle finishes at tick 20, when the angle reaches 2π. The eruption runs on
                // tick 21, with ten dust layers from 0 to 3.6 blocks up.
                if (ticks > 20) {
                    world.playSound(center, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.0f);
                    GeometricRenderer.spawnPulse(center, p, 3.0, 2, null);
                    // Erupt upwards
                    for(int i=0; i<10; i++) {
                         world.spawnParticle(Particle.DUST, center.clone().add(0, i*0.4, 0), 8, 1.0, 0.2, 1.0, 0.1, new Particle.DustOptions(color, 2.0f));
                    }
                    cancel(); return;
                }
                // Sweeps a full turn over 20 ticks; for example, tick 5 gives π/2.
                double currentAngle = (ticks / 20.0) * Math.PI * 2;
                Location loc = center.clone().add(Math.cos(currentAngle) * 2.5, 0, Math.sin(currentAngle) * 2.5);
                world.spawnParticle(Particle.DUST, loc, 5, 0,0,0, 0, new Particle.DustOptions(color, 2.0f));
                
                // Draw persistent ring
                for(double a = 0; a <= currentAngle; a += 0.4) {
                    Location l = center.clone().add(Math.cos(a) * 2.5, 0, Math.sin(a) * 2.5);
                    world.spawnParticle(p, l, 1, 0,0,0, 0);
                }
                checkHitbox(center, 4.0, attacker, hitTargets, onHit);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public static void playSoulSiphon(Location center, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        Set<UUID> hitTargets = new HashSet<>();
        world.playSound(center, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 1.2f);
        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                // Runs for eleven frames, ticks 0 to 10.
                if (ticks > 10) { cancel(); return; }
                for (int i=0; i<3; i++) {
                    // The spawn radius shrinks by 0.4 per tick, from 5.0 at tick 0 to 1.0 at tick
                    // 10, so particles appear to close in on center.
                    Vector v = Vector.getRandom().subtract(new Vector(0.5, 0.5, 0.5)).normalize().multiply(5.0 - (ticks * 0.4));
                    world.spawnParticle(Particle.DUST, center.clone().add(v), 5, 0.1,0.1,0.1, 0, new Particle.DustOptions(color, 2.0f));
                    world.spawnParticle(p, center.clone().add(v), 1, 0,0,0, 0);
                }
                checkHitbox(center, 4.0, attacker, hitTargets, onHit);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public static void playFrostNova(Location center, Color color, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        Set<UUID> hitTargets = new HashSet<>();
        world.playSound(center, Sound.ENTITY_PLAYER_HURT_FREEZE, 1.0f, 0.5f);
        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                if (ticks > 15) { cancel(); return; }
                // The radius grows from 0 to 4.5 by tick 15, and the point counts scale with it.
                // At tick 0 both counts are 0. At tick 1 the counts are 2 and 1. The hitbox stays
                // at 4 blocks throughout.
                double radius = ticks * 0.3;
                GeometricRenderer.spawnRing(center, Particle.SNOWFLAKE, radius, (int)(8.0 * radius), null);
                GeometricRenderer.spawnRing(center.clone().add(0, 0.5, 0), Particle.WHITE_ASH, radius - 0.2, (int)(5.0 * radius), null);
                checkHitbox(center, 4.0, attacker, hitTargets, onHit);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public static void playHeartbeatPulse(Location center, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        Set<UUID> hitTargets = new HashSet<>();
        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                if (ticks > 20) { cancel(); return; }
                // Two beats, at tick 0 and tick 10, within 21 frames. The hitbox is still checked
                // every tick between beats.
                if (ticks == 0 || ticks == 10) {
                    world.playSound(center, Sound.ENTITY_WARDEN_HEARTBEAT, 1.0f, 1.0f);
                    GeometricRenderer.spawnPulse(center, Particle.DUST, 3.0, 2, new Particle.DustOptions(color, 2.0f));
                    GeometricRenderer.spawnRing(center, p, 2.0, 10, null);
                }
                checkHitbox(center, 4.0, attacker, hitTargets, onHit);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public static void playMeteorStrike(Location center, Vector dir, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        Set<UUID> hitTargets = new HashSet<>();
        // Starts 15 blocks above center and five lengths of dir behind it. dir is not normalized,
        // so its magnitude sets that offset.
        Location start = center.clone().add(0, 15, 0).add(dir.clone().multiply(-5));
        new BukkitRunnable() {
            int ticks = 0;
            Location current = start.clone();
            @Override public void run() {
                // Eleven falling steps, ticks 0 to 10, come before the impact effects on tick 11.
                if (ticks > 10) {
                    world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.8f);
                    world.spawnParticle(Particle.EXPLOSION, center, 1);
                    GeometricRenderer.spawnSphere(center, Particle.FLAME, 2.0, 20, null);
                    GeometricRenderer.spawnPulse(center, Particle.DUST, 4.0, 2, new Particle.DustOptions(color, 2.0f));
                    GeometricRenderer.spawnRing(center, p, 3.5, 15, null);
                    cancel(); return;
                }
                // Recomputes the direction to center every tick and moves 1.5 blocks along it, so
                // 11 steps cover 16.5 blocks in total.
                Vector travel = center.toVector().subtract(current.toVector()).normalize().multiply(1.5);
                current.add(travel);
                world.spawnParticle(Particle.FLAME, current, 5, 0.5,0.5,0.5,0.1);
                world.spawnParticle(Particle.DUST, current, 10, 0.8,0.8,0.8, 0.0, new Particle.DustOptions(color, 2.5f));
                world.playSound(current, Sound.ENTITY_BLAZE_SHOOT, 0.5f, 0.5f);
                // Both checks share hitTargets, so an entity caught by the falling body and later
                // by the impact area is reported once.
                checkHitbox(center, 4.0, attacker, hitTargets, onHit);
                checkHitbox(current, 3.0, attacker, hitTargets, onHit);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public static void playAuraBurst(Location center, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        // Draws in a single pass with no scheduled task, so hitTargets only guards this one check.
        Set<UUID> hitTargets = new HashSet<>();
        World world = center.getWorld();
        if (world == null) return;
        world.playSound(center, Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 2.0f);
        GeometricRenderer.spawnSphere(center, Particle.DUST, 2.5, 30, new Particle.DustOptions(color, 2.0f));
        checkHitbox(center, 4.0, attacker, hitTargets, onHit);
        GeometricRenderer.spawnPulse(center, p, 3.0, 1, null);
        world.spawnParticle(Particle.END_ROD, center, 5, 0.5,0.5,0.5,0.1);
    }

    public static void playProjectileBarrage(Location center, Vector dir, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        Set<UUID> hitTargets = new HashSet<>();
        new BukkitRunnable() {
            int shots = 0;
            @Override public void run() {
                // Five shots, 0 to 4, fired every 2 ticks. The pitch rises 0.2 per shot, from 0.5
                // to 1.3.
                if (shots > 4) { cancel(); return; }
                world.playSound(center, Sound.ENTITY_ARROW_SHOOT, 1.0f, 0.5f + (shots*0.2f));
                // Each component falls in [-0.15, 0.15). The jitter is added before normalizing,
                // so every shot keeps a step length of 1.5.
                Vector spread = new Vector(ThreadLocalRandom.current().nextDouble() - 0.5, ThreadLocalRandom.current().nextDouble() - 0.5, ThreadLocalRandom.current().nextDouble() - 0.5).multiply(0.3);
                Vector shotDir = dir.clone().add(spread).normalize().multiply(1.5);
                
                Location current = center.clone();
                // Simulate projectile path instantly for visual
                for(int i=0; i<5; i++) {
                    current.add(shotDir);
                    world.spawnParticle(Particle.DUST, current, 2, 0.1,0.1,0.1, 0, new Particle.DustOptions(color, 2.0f));
                    world.spawnParticle(p, current, 1, 0,0,0, 0);
                }
                checkHitbox(current, 2.0, attacker, hitTargets, onHit);
                shots++;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    public static void playGroundSpikes(Location center, Vector dir, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        // Flattens the caller's dir vector in place, so the spikes run along the ground
        // horizontally.
        dir.setY(0).normalize();
        Set<UUID> hitTargets = new HashSet<>();
        new BukkitRunnable() {
            int ticks = 0;
            Location current = center.clone();
            @Override public void run() {
                // Nine spikes, ticks 0 to 8, at 2-tick intervals, 1.5 blocks apart, reaching 13.5
                // blocks ahead.
                if (ticks > 8) { cancel(); return; }
                world.playSound(current, Sound.BLOCK_STONE_BREAK, 1f, 0.5f);
                world.spawnParticle(Particle.BLOCK, current, 10, 0.5,1.0,0.5, 0.1, Material.DIRT.createBlockData());
                world.spawnParticle(Particle.DUST, current.clone().add(0,1,0), 8, 0.3,1.5,0.3, 0, new Particle.DustOptions(color, 2.5f));
                GeometricRenderer.spawnRing(current, p, 1.0, 5, null);
                // The point is advanced before the moving check, so that check covers the next
                // spike position, not the one just drawn.
                current.add(dir.clone().multiply(1.5));
                checkHitbox(center, 4.0, attacker, hitTargets, onHit);
                checkHitbox(current, 3.0, attacker, hitTargets, onHit);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    public static void playVortex(Location center, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        World world = center.getWorld();
        if (world == null) return;
        Set<UUID> hitTargets = new HashSet<>();
        world.playSound(center, Sound.ITEM_TRIDENT_RIPTIDE_3, 1f, 0.8f);
        new BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                // Sixteen frames, ticks 0 to 15.
                if (ticks > 15) { cancel(); return; }
                for(int y=0; y<5; y++) {
                    // Each layer is 0.8 blocks higher and 0.3 wider than the last, from radius 0.5
                    // to 1.7. Each layer is also offset by one radian per level, and the whole
                    // column turns 0.5 radians per tick.
                    double angle = (ticks * 0.5) + y;
                    double radius = 0.5 + (y * 0.3);
                    Location loc = center.clone().add(Math.cos(angle) * radius, y * 0.8, Math.sin(angle) * radius);
                    world.spawnParticle(Particle.DUST, loc, 4, 0.2,0.2,0.2, 0, new Particle.DustOptions(color, 2.0f));
                    world.spawnParticle(p, loc, 1, 0,0,0, 0);
                }
                checkHitbox(center, 4.0, attacker, hitTargets, onHit);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public static void playClonePoof(Location center, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        // A single-frame effect, so the 3-block hitbox is checked once.
        Set<UUID> hitTargets = new HashSet<>();
        World world = center.getWorld();
        if (world == null) return;
        world.playSound(center, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1f, 1f);
        world.spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, center.clone().add(0,1,0), 15, 0.5, 1.0, 0.5, 0.05);
        world.spawnParticle(Particle.DUST, center.clone().add(0,1,0), 20, 1.0, 1.5, 1.0, 0, new Particle.DustOptions(color, 2.0f));
        checkHitbox(center, 3.0, attacker, hitTargets, onHit);
        GeometricRenderer.spawnSphere(center.clone().add(0,1,0), p, 1.5, 15, null);
    }

    public static void playStatusAura(Location center, Color color, Particle p, Player attacker, Consumer<LivingEntity> onHit) {
        // A single-frame effect with one 3-block hit check, followed by the helix and dust.
        Set<UUID> hitTargets = new HashSet<>();
        World world = center.getWorld();
        if (world == null) return;
        world.playSound(center, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1.5f);
        checkHitbox(center, 3.0, attacker, hitTargets, onHit);
        GeometricRenderer.spawnHelix(center, p, 1.5, 2.5, 15, 2.0, null);
        world.spawnParticle(Particle.DUST, center.clone().add(0,1,0), 15, 1.0,1.0,1.0, 0, new Particle.DustOptions(color, 1.5f));
    }
}
