// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** An anvil: 0 first item, 1 second item, 2 result, plus the level cost of the repair. */
public class AnvilInventory extends Inventory {
    private int repairCost;

    public AnvilInventory(ItemStack first, ItemStack second) {
        super(null, 3, Component.text("Repair & Name"));
        setItem(0, first);
        setItem(1, second);
    }

    public ItemStack getResult() {
        return getItem(2);
    }

    public void setResult(ItemStack result) {
        setItem(2, result);
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int levels) {
        this.repairCost = levels;
    }
}
