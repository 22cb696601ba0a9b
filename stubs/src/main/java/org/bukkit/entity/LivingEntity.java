// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Health, attributes, potion effects and equipment. damage() goes through the plugin's listeners;
 * at zero health the entity dies with an EntityDeathEvent and its drops lie in the world.
 */
public class LivingEntity extends Entity implements ProjectileSource {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private final Map<PotionEffectType, Long> effectEnds = new HashMap<>();
    private EntityEquipment equipment;
    private double health;
    private Entity lastDamager;
    private HumanEntity killer;

    public LivingEntity(World world, Location location, EntityType type) {
        this(world, location, type, UUID.randomUUID());
    }

    protected LivingEntity(World world, Location location, EntityType type, UUID id) {
        super(world, location, type, id);
        for (Attribute a : Attribute.values()) {
            double base = a == Attribute.GENERIC_MAX_HEALTH ? type.getBaseMaxHealth() : a.getDefaultValue();
            attributes.put(a, new AttributeInstance(a, base));
        }
        health = type.getBaseMaxHealth();
    }

    protected void setEquipment(EntityEquipment equipment) {
        this.equipment = equipment;
    }

    public EntityEquipment getEquipment() {
        if (equipment == null) equipment = new PlayerInventory(null);
        return equipment;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return health;
    }

    /** Like the real server, health must lie within 0 and the current maximum. */
    public void setHealth(double health) {
        double max = getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        if (health < 0 || health > max) throw new IllegalArgumentException("Health must be between 0 and " + max + "(" + health + ")");
        this.health = health;
        if (health == 0) die();
    }

    public Location getEyeLocation() {
        // Every type other than a player gets 1.5 here, whereas on the server the eye height
        // depends on the type.
        return getLocation().add(0, getType() == EntityType.PLAYER ? 1.62 : 1.5, 0);
    }

    public void damage(double amount) {
        damage(amount, (Entity) null);
    }

    public void damage(double amount, Entity source) {
        if (source == null) {
            damage(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount));
        } else {
            damage(new EntityDamageByEntityEvent(source, this, source instanceof Projectile
                    ? EntityDamageEvent.DamageCause.PROJECTILE : EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount));
        }
    }

    /** Damage of a cause with no entity behind it, such as poison or magic. */
    public void damage(double amount, EntityDamageEvent.DamageCause cause) {
        damage(new EntityDamageEvent(this, cause, amount));
    }

    /**
     * Nothing here lowers the damage for armor, resistance or a hit taken a moment before, as the
     * server does; only what listeners do to the event changes it.
     */
    private void damage(EntityDamageEvent event) {
        if (dead) return;
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        if (event instanceof EntityDamageByEntityEvent byEntity) lastDamager = byEntity.getDamager();
        health = Math.max(0, health - event.getFinalDamage());
        if (health <= 0) die();
    }

    private void die() {
        if (dead) return;
        dead = true;
        Entity source = lastDamager instanceof Projectile p && p.getShooter() instanceof Entity shooter ? shooter : lastDamager;
        killer = source instanceof HumanEntity h ? h : null;
        List<ItemStack> drops = new ArrayList<>(vanillaDrops());
        EntityDeathEvent event = new EntityDeathEvent(this, drops);
        Bukkit.getPluginManager().callEvent(event);
        for (ItemStack drop : event.getDrops()) {
            world.dropItemNaturally(getLocation(), drop);
        }
        if (!(this instanceof Player)) world.removeEntity(this);
    }

    /** A small vanilla loot table, enough for the plugin to replace or keep. */
    protected List<ItemStack> vanillaDrops() {
        return switch (getType()) {
            case PILLAGER -> List.of(new ItemStack(Material.ARROW, 2));
            case VINDICATOR -> List.of(new ItemStack(Material.EMERALD));
            case EVOKER -> List.of(new ItemStack(Material.TOTEM_OF_UNDYING));
            case WITCH -> List.of(new ItemStack(Material.GLASS_BOTTLE));
            case ZOMBIE -> List.of(new ItemStack(Material.ROTTEN_FLESH));
            default -> List.of();
        };
    }

    /** The player credited with the kill: only players are, as in vanilla. */
    public HumanEntity getKiller() {
        return killer;
    }

    /** Fires EntityPotionEffectEvent first; a cancelled event keeps the effect off. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = getPotionEffect(effect.getType());
        EntityPotionEffectEvent event = new EntityPotionEffectEvent(this, old, effect, EntityPotionEffectEvent.Cause.PLUGIN,
                old == null ? EntityPotionEffectEvent.Action.ADDED : EntityPotionEffectEvent.Action.CHANGED);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        effects.put(effect.getType(), effect);
        // An infinite duration of -1 gives an end one tick in the past, so getPotionEffect reports
        // the effect gone at once, whereas the server keeps such an effect until it is removed.
        effectEnds.put(effect.getType(), Bukkit.getServer().getCurrentTick() + effect.getDuration());
        return true;
    }

    /** Effects wear off as the server ticks. */
    public PotionEffect getPotionEffect(PotionEffectType type) {
        Long end = effectEnds.get(type);
        if (end == null || end <= Bukkit.getServer().getCurrentTick()) return null;
        return effects.get(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return getPotionEffect(type) != null;
    }

    /**
     * No EntityPotionEffectEvent is fired here, whereas the server fires one with action REMOVED,
     * and a listener can cancel it.
     */
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        effectEnds.remove(type);
    }
}
