// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;

/**
 * A fixed number of item slots. Slots hold the stacks they are given (not copies), as the real
 * server's inventories do, so changing a stack taken from here changes the inventory.
 */
public class Inventory {
    /** Largest stack any inventory slot takes. */
    public static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative inventory size: " + size);
        }
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title == null ? Component.empty() : title;
    }

    /** The block or entity the inventory belongs to; null for a plugin's own menu. */
    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return slots.length;
    }

    public Component title() {
        return title;
    }

    /** Slots addItem may fill: 0 up to this number. */
    protected int getStorageSize() {
        return slots.length;
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.isEmpty();
    }

    /** The stack in the slot, or null when the slot is empty. */
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return isEmpty(item) ? null : item;
    }

    /** Stores the stack itself; null clears the slot. */
    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /**
     * Adds copies of the items: first onto similar stacks, up to the stack size, then into empty
     * slots. Returns what did not fit, keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        Objects.requireNonNull(items, "items");
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = Objects.requireNonNull(items[i], "item");
            if (item.isEmpty()) {
                continue;
            }
            int remaining = item.getAmount();
            int maxStack = Math.min(item.getMaxStackSize(), MAX_STACK);
            int storage = getStorageSize();
            for (int slot = 0; slot < storage && remaining > 0; slot++) {
                ItemStack existing = getItem(slot);
                if (existing != null && existing.isSimilar(item) && existing.getAmount() < maxStack) {
                    int moved = Math.min(remaining, maxStack - existing.getAmount());
                    existing.setAmount(existing.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storage && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(remaining, maxStack));
                    slots[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(remaining);
                leftovers.put(i, leftover);
            }
        }
        return leftovers;
    }

    /** Whether any slot holds this material. */
    public boolean contains(Material material) {
        return first(material) >= 0;
    }

    /** Whether the slots hold at least amount of this material in total. */
    public boolean contains(Material material, int amount) {
        if (amount <= 0) {
            return true;
        }
        int total = 0;
        for (int i = 0; i < slots.length; i++) {
            ItemStack item = getItem(i);
            if (item != null && item.getType() == material) {
                total += item.getAmount();
            }
        }
        return total >= amount;
    }

    /** Index of the first slot holding this material, or -1. */
    public int first(Material material) {
        for (int i = 0; i < slots.length; i++) {
            ItemStack item = getItem(i);
            if (item != null && item.getType() == material) {
                return i;
            }
        }
        return -1;
    }

    /** The live stacks, one per slot, null for empty slots. */
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    public void clear(int index) {
        slots[index] = null;
    }

    public boolean isEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (getItem(i) != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{size=" + slots.length + ", contents=" + java.util.Arrays.toString(getContents()) + "}";
    }
}
