// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

/** Something that owns an inventory (a player, a chest, a custom menu). */
public interface InventoryHolder {
    Inventory getInventory();
}
