// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/**
 * A player's 41 slots: 0-35 storage (0-8 the hotbar), 36 boots, 37 leggings, 38 chestplate,
 * 39 helmet, 40 off hand.
 */
public class PlayerInventory extends Inventory implements EntityEquipment {
    public static final int STORAGE_SIZE = 36;
    public static final int BOOTS = 36;
    public static final int LEGGINGS = 37;
    public static final int CHESTPLATE = 38;
    public static final int HELMET = 39;
    public static final int OFF_HAND = 40;

    /** The held slot stays the first hotbar slot. */
    private static final int HELD_SLOT = 0;

    public PlayerInventory(HumanEntity owner) {
        // The owner argument is ignored and the holder is null in this stub, whereas Paper's
        // player inventory has the owning player as its holder.
        super(null, 41, Component.text("Inventory"));
    }

    @Override
    protected int getStorageSize() {
        return STORAGE_SIZE;
    }

    private ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getItemInMainHand() {
        // Main hand is fixed to hotbar slot 0 in this stub, whereas Paper reads whichever hotbar
        // slot the player has selected.
        return orAir(getItem(HELD_SLOT));
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(HELD_SLOT, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(HELMET);
    }

    @Override
    public void setHelmet(ItemStack item) {
        setItem(HELMET, item);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(CHESTPLATE);
    }

    @Override
    public void setChestplate(ItemStack item) {
        setItem(CHESTPLATE, item);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(LEGGINGS);
    }

    @Override
    public void setLeggings(ItemStack item) {
        setItem(LEGGINGS, item);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    @Override
    public void setBoots(ItemStack item) {
        setItem(BOOTS, item);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()};
    }

    @Override
    public void setArmorContents(ItemStack[] items) {
        if (items.length > 4) {
            throw new IllegalArgumentException("At most 4 armor pieces: " + items.length);
        }
        for (int i = 0; i < 4; i++) {
            setItem(BOOTS + i, i < items.length ? items[i] : null);
        }
    }
}
