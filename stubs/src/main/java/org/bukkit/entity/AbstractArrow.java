// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class AbstractArrow extends Entity implements Projectile {
    private ProjectileSource shooter;
    private ItemStack weapon;

    public AbstractArrow(World world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    public ProjectileSource getShooter() { return shooter; }

    @Override
    public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }

    /** The bow or crossbow that shot it, or null. */
    public ItemStack getWeapon() { return weapon; }

    public void setWeapon(ItemStack weapon) { this.weapon = weapon; }
}
