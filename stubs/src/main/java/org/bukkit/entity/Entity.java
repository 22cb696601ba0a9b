// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public class Entity implements CommandSender, PersistentDataHolder {
    private final UUID id;
    private final EntityType type;
    private final PersistentDataContainer pdc = new PersistentDataContainer();
    private final List<String> messages = new ArrayList<>();
    protected World world;
    protected Location location;
    protected boolean dead;
    private boolean glowing;
    private Component customName;
    private boolean customNameVisible;
    private Vector velocity = new Vector();
    private int fireTicks;

    public Entity(World world, Location location, EntityType type) {
        this(world, location, type, UUID.randomUUID());
    }

    protected Entity(World world, Location location, EntityType type, UUID id) {
        this.world = world;
        this.location = location;
        this.type = type;
        this.id = id;
    }

    public UUID getUniqueId() { return id; }
    public EntityType getType() { return type; }
    public World getWorld() { return world; }

    /** A copy, so callers may move it freely. */
    public Location getLocation() {
        return location.clone();
    }

    /**
     * Always succeeds and returns true here, whereas the server refuses, returning false, for a
     * removed entity or one carrying passengers.
     */
    public boolean teleport(Location to) {
        if (to.getWorld() != world) {
            world.removeEntity(this);
            world = to.getWorld();
            world.addEntity(this);
        }
        location = to.clone();
        return true;
    }

    public boolean isDead() { return dead; }

    public boolean isValid() {
        return !dead && world.getEntities().contains(this);
    }

    public void remove() {
        dead = true;
        world.removeEntity(this);
    }

    public Collection<Entity> getNearbyEntities(double x, double y, double z) {
        Collection<Entity> out = world.getNearbyEntities(location, x, y, z);
        out.remove(this);
        return out;
    }

    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public boolean isGlowing() { return glowing; }
    public void customName(Component name) { this.customName = name; }
    public Component customName() { return customName; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { this.fireTicks = ticks; }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return pdc;
    }

    @Override
    public String getName() {
        return customName != null ? PlainTextComponentSerializer.plainText().serialize(customName) : type.name();
    }

    @Override
    public void sendMessage(String message) {
        // Kept so tests can read it back, whereas on the server a non-player entity simply
        // discards what it is sent.
        messages.add(message);
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** What this entity was sent, in order, as plain text. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public boolean hasPermission(String permission) {
        // False for every permission here, whereas the server grants a permission whose default is
        // true even to entities that are not op.
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public String toString() {
        return type + "{" + id + "}";
    }
}
