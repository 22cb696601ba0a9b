// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * Bukkit's version extends InventoryClickEvent and reads getCurrentItem from the clicked slot;
 * this one returns the stack passed in.
 */
public class CraftItemEvent extends InventoryEvent {
    private final Recipe recipe;
    private final ItemStack current;

    public CraftItemEvent(Recipe recipe, InventoryView view, ItemStack current) {
        super(view);
        this.recipe = recipe;
        this.current = current;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) view.getTopInventory();
    }

    public ItemStack getCurrentItem() {
        return current;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }
}
