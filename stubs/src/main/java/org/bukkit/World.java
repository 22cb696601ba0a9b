// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * A flat world: grass at y 64 over stone, air above, unless a block was set. Particles, sounds and
 * lightning effects are counted, not drawn.
 */
public class World {
    public static final int GROUND_Y = 64;

    private final Server server;
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<List<Integer>, Material> placed = new HashMap<>();
    private final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);
    private final Map<Sound, Integer> sounds = new EnumMap<>(Sound.class);
    private final List<Location> lightning = new ArrayList<>();
    private long time;
    private boolean storm;
    private boolean thundering;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // ── Blocks ──────────────────────────────────────────────────────────

    public Material getTypeAt(int x, int y, int z) {
        Material m = placed.get(List.of(x, y, z));
        if (m != null) return m;
        return y > GROUND_Y ? Material.AIR : y == GROUND_Y ? Material.GRASS_BLOCK : Material.STONE;
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        placed.put(List.of(x, y, z), type);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public int getHighestBlockYAt(int x, int z) {
        // Starts at the grass level and only rises, so setting the grass at y 64 to air still
        // reports 64, where a real world would report the highest solid block below.
        int top = GROUND_Y;
        for (Map.Entry<List<Integer>, Material> e : placed.entrySet()) {
            List<Integer> p = e.getKey();
            if (p.get(0) == x && p.get(2) == z && p.get(1) > top && !e.getValue().isAir()) top = p.get(1);
        }
        return top;
    }

    public int getHighestBlockYAt(Location loc) {
        return getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ());
    }

    // ── Entities ────────────────────────────────────────────────────────

    public void addEntity(Entity e) {
        entities.add(e);
    }

    public void removeEntity(Entity e) {
        entities.remove(e);
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        Entity e = type.create(this, loc.clone());
        entities.add(e);
        return e;
    }

    public Item dropItemNaturally(Location loc, ItemStack stack) {
        Item item = (Item) spawnEntity(loc, EntityType.ITEM);
        item.setItemStack(stack);
        return item;
    }

    /** Entities whose 0.6 x 1.8 box meets the box reaching dx, dy, dz out from loc. */
    public Collection<Entity> getNearbyEntities(Location loc, double dx, double dy, double dz) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (e.isValid() && Math.abs(l.getX() - loc.getX()) <= dx + 0.3 && Math.abs(l.getZ() - loc.getZ()) <= dz + 0.3
                    && l.getY() <= loc.getY() + dy && l.getY() + 1.8 >= loc.getY() - dy) {
                out.add(e);
            }
        }
        return out;
    }

    public Collection<Player> getNearbyPlayers(Location loc, double radius) {
        return getPlayers().stream().filter(p -> p.getLocation().distanceSquared(loc) <= radius * radius).toList();
    }

    /** The nearest entity whose box, grown by raySize, the ray meets within maxDistance. */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<Entity> filter) {
        Vector dir = direction.clone().normalize();
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity e : entities) {
            if (!e.isValid() || (filter != null && !filter.test(e))) continue;
            Location l = e.getLocation();
            double[] min = {l.getX() - 0.3 - raySize, l.getY() - raySize, l.getZ() - 0.3 - raySize};
            double[] max = {l.getX() + 0.3 + raySize, l.getY() + 1.8 + raySize, l.getZ() + 0.3 + raySize};
            double[] o = {start.getX(), start.getY(), start.getZ()};
            double[] d = {dir.getX(), dir.getY(), dir.getZ()};
            double tMin = 0, tMax = maxDistance;
            for (int i = 0; i < 3 && tMin <= tMax; i++) {
                if (Math.abs(d[i]) < 1e-9) {
                    if (o[i] < min[i] || o[i] > max[i]) tMin = Double.MAX_VALUE;
                } else {
                    double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
                    tMin = Math.max(tMin, Math.min(t1, t2));
                    tMax = Math.min(tMax, Math.max(t1, t2));
                }
            }
            if (tMin <= tMax && tMin < best) {
                best = tMin;
                hit = e;
            }
        }
        return hit == null ? null : new RayTraceResult(start.toVector().add(dir.clone().multiply(best)), hit);
    }

    // ── Effects, time and weather ───────────────────────────────────────

    public void strikeLightningEffect(Location loc) {
        // Only records the location; Bukkit's method returns the spawned LightningStrike entity,
        // and no entity is added here.
        lightning.add(loc.clone());
    }

    public List<Location> getLightningEffects() {
        return lightning;
    }

    public void spawnParticle(Particle particle, Location loc, int count) {
        spawnParticle(particle, loc, count, 0, 0, 0, 0, null);
    }

    public void spawnParticle(Particle particle, Location loc, int count, double ox, double oy, double oz) {
        spawnParticle(particle, loc, count, ox, oy, oz, 0, null);
    }

    public void spawnParticle(Particle particle, Location loc, int count, double ox, double oy, double oz, double extra) {
        spawnParticle(particle, loc, count, ox, oy, oz, extra, null);
    }

    /** Like the real server, DUST and BLOCK refuse to spawn without their data. */
    public <T> void spawnParticle(Particle particle, Location loc, int count, double ox, double oy, double oz, double extra, T data) {
        if (particle.getDataType() != Void.class && !particle.getDataType().isInstance(data)) {
            throw new IllegalArgumentException("data should be " + particle.getDataType() + " for " + particle);
        }
        particles.merge(particle, 1, Integer::sum);
    }

    public int getParticleCount(Particle particle) {
        return particles.getOrDefault(particle, 0);
    }

    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        // Only counts the sound by type; location, volume and pitch are ignored and no player
        // hears it, unlike Bukkit.
        sounds.merge(sound, 1, Integer::sum);
    }

    public int getSoundCount(Sound sound) {
        return sounds.getOrDefault(sound, 0);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    public Server getServer() {
        return server;
    }
}
