// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** A stack of items: a material, an amount and optional meta. An amount of 0 or less makes it empty (AIR). */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    /** AIR when the stack is empty. */
    public Material getType() {
        return amount <= 0 ? Material.AIR : type;
    }

    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "type");
        if (meta != null) {
            meta = type.isAir() ? null : adapt(meta, type);
        }
    }

    public int getAmount() {
        return amount;
    }

    /** 0 or less empties the stack. */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** The meta's stack size where it sets one, else the material's. */
    public int getMaxStackSize() {
        return meta != null && meta.hasMaxStackSize() ? meta.getMaxStackSize() : getType().getMaxStackSize();
    }

    public boolean isEmpty() {
        return getType().isAir();
    }

    // ── Meta ──────────────────────────────────────────────────────────────

    /** A copy of this item's meta (a blank one of the right kind when none is set), or null for AIR. */
    public ItemMeta getItemMeta() {
        Material current = getType();
        if (current.isAir()) {
            return null;
        }
        return meta != null ? meta.clone() : blankMeta(current);
    }

    /** Stores a copy of the meta, converted to the kind this material uses; null removes the meta. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (getType().isAir()) {
            return false;
        }
        meta = adapt(itemMeta.clone(), type);
        return true;
    }

    /** True when meta with something in it was set. */
    public boolean hasItemMeta() {
        return !getType().isAir() && meta != null && !meta.isBlank();
    }

    /** The meta kind a material uses. */
    static ItemMeta blankMeta(Material material) {
        return switch (material) {
            case LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS -> new LeatherArmorMeta();
            case PLAYER_HEAD -> new SkullMeta();
            case FIREWORK_ROCKET -> new FireworkMeta();
            default -> new ItemMeta();
        };
    }

    /** Returns the meta itself when it is already the kind the material uses, else a converted copy. */
    private static ItemMeta adapt(ItemMeta itemMeta, Material material) {
        ItemMeta blank = blankMeta(material);
        if (blank.getClass() == itemMeta.getClass()) {
            return itemMeta;
        }
        itemMeta.copyBaseInto(blank);
        return blank;
    }

    /** The meta for comparisons: null when there is none or it is blank. */
    private ItemMeta comparableMeta() {
        return meta == null || meta.isBlank() ? null : meta;
    }

    // ── Durability ────────────────────────────────────────────────────────

    /**
     * Wears the item by amount, as if used by entity. Items without durability and unbreakable items
     * are left alone; when the damage reaches the material's durability, one item of the stack breaks.
     */
    public ItemStack damage(int amount, LivingEntity entity) {
        int maxDurability = getType().getMaxDurability();
        if (amount <= 0 || maxDurability <= 0) {
            return this;
        }
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta.isUnbreakable()) {
            return this;
        }
        int newDamage = itemMeta.getDamage() + amount;
        if (newDamage >= maxDurability) {
            itemMeta.setDamage(0);
            setItemMeta(itemMeta);
            setAmount(this.amount - 1);
        } else {
            itemMeta.setDamage(newDamage);
            setItemMeta(itemMeta);
        }
        return this;
    }

    // ── Copying and comparing ─────────────────────────────────────────────

    /** A deep copy: the meta is copied too. */
    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Same type and equal meta; the amount is ignored. */
    public boolean isSimilar(ItemStack other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        return getType() == other.getType() && Objects.equals(comparableMeta(), other.comparableMeta());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && isSimilar(other) && amount == other.amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), amount, comparableMeta());
    }

    @Override
    public String toString() {
        ItemMeta shown = comparableMeta();
        return "ItemStack{" + getType() + " x " + amount + (shown != null ? ", " + shown : "") + "}";
    }
}
