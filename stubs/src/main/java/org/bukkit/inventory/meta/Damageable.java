// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory.meta;

/** Item meta that tracks wear. */
public interface Damageable {
    int getDamage();

    void setDamage(int damage);

    boolean hasDamage();
}
