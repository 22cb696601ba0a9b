// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.SmithingInventory;

/** A player takes the result of a smithing table (slot 3). */
public class SmithItemEvent extends InventoryClickEvent {
    public SmithItemEvent(InventoryView view) {
        super(view, 3);
    }

    @Override
    public SmithingInventory getInventory() {
        return (SmithingInventory) view.getTopInventory();
    }
}
