// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

/** Each type makes its own class, with vanilla's base health for living ones. */
public enum EntityType {
    PLAYER(20), ITEM(0), ARROW(0), FIREWORK_ROCKET(0), EVOKER_FANGS(0), LIGHTNING_BOLT(0),
    WITCH(26), PILLAGER(24), VINDICATOR(24), EVOKER(24), ILLUSIONER(32), RAVAGER(100), VEX(14),
    BAT(6), VILLAGER(20), ZOMBIE(20), WITHER(300), ELDER_GUARDIAN(80), ENDER_DRAGON(200);

    private final double maxHealth;

    EntityType(double maxHealth) {
        this.maxHealth = maxHealth;
    }

    public double getBaseMaxHealth() {
        return maxHealth;
    }

    public boolean isAlive() {
        return maxHealth > 0;
    }

    public Entity create(World w, Location l) {
        return switch (this) {
            case ITEM -> new Item(w, l);
            case ARROW -> new Arrow(w, l);
            case FIREWORK_ROCKET -> new Firework(w, l);
            case WITCH -> new Witch(w, l);
            case EVOKER -> new Evoker(w, l);
            case VINDICATOR -> new Vindicator(w, l);
            case ILLUSIONER -> new Illusioner(w, l);
            case PILLAGER -> new Pillager(w, l);
            // A ravager is built as a plain Raider here, whereas on the server it is a Ravager.
            case RAVAGER -> new Raider(w, l, this);
            case VEX -> new Vex(w, l);
            case VILLAGER -> new Villager(w, l);
            case PLAYER -> throw new IllegalArgumentException("Players join, they are not spawned");
            default -> isAlive() ? new Mob(w, l, this) : new Entity(w, l, this);
        };
    }
}
