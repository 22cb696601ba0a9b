// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;

public class PrepareSmithingEvent extends InventoryEvent {
    public PrepareSmithingEvent(InventoryView view, ItemStack result) {
        super(view);
        getInventory().setResult(result);
    }

    @Override
    public SmithingInventory getInventory() {
        return (SmithingInventory) view.getTopInventory();
    }

    public ItemStack getResult() {
        return getInventory().getResult();
    }

    public void setResult(ItemStack result) {
        getInventory().setResult(result);
    }
}
