// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

/** Something the server can craft or trade. */
public interface Recipe {
    ItemStack getResult();
}
