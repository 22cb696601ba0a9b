// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class PrepareItemCraftEvent extends InventoryEvent {
    public PrepareItemCraftEvent(CraftingInventory inventory, InventoryView view, boolean repair) {
        super(view);
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) view.getTopInventory();
    }

    public Recipe getRecipe() {
        return getInventory().getRecipe();
    }
}
