// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** A smithing table: 0 template, 1 equipment, 2 mineral, 3 result. */
public class SmithingInventory extends Inventory {
    public SmithingInventory(ItemStack template, ItemStack equipment, ItemStack mineral) {
        super(null, 4, Component.text("Upgrade Gear"));
        setItem(0, template);
        setItem(1, equipment);
        setItem(2, mineral);
    }

    public ItemStack getInputTemplate() {
        return getItem(0);
    }

    public ItemStack getInputEquipment() {
        return getItem(1);
    }

    public ItemStack getInputMineral() {
        return getItem(2);
    }

    public ItemStack getResult() {
        return getItem(3);
    }

    public void setResult(ItemStack result) {
        setItem(3, result);
    }
}
