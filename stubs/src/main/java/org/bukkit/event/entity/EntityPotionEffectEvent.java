// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;

/**
 * Drops oldEffect and action, which Bukkit keeps and returns from getOldEffect and getAction.
 */
public class EntityPotionEffectEvent extends EntityEvent {
    public enum Cause { PLUGIN, ATTACK, UNKNOWN }

    public enum Action { ADDED, CHANGED, CLEARED, REMOVED }

    private final PotionEffect newEffect;
    private final Cause cause;

    public EntityPotionEffectEvent(LivingEntity entity, PotionEffect oldEffect, PotionEffect newEffect, Cause cause, Action action) {
        super(entity);
        this.newEffect = newEffect;
        this.cause = cause;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public PotionEffect getNewEffect() {
        return newEffect;
    }

    public Cause getCause() {
        return cause;
    }
}
