// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * The extra data of an item: name, lore, enchantments, flags, attribute modifiers, damage,
 * unbreakable, custom data. ItemStack hands out copies, so changes only apply through setItemMeta.
 */
public class ItemMeta implements Damageable, PersistentDataHolder, Cloneable {
    private Component displayName;
    private List<Component> lore;
    private PersistentDataContainer persistentData = new PersistentDataContainer();
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private LinkedHashMap<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();
    private boolean unbreakable;
    private int damage;
    private Integer maxStackSize;

    public ItemMeta() {
    }

    // ── Name ──────────────────────────────────────────────────────────────

    public void displayName(Component name) {
        this.displayName = name;
    }

    public Component displayName() {
        return displayName;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    /** Stores the text as a plain component; section-sign codes in it are kept as written. */
    public void setDisplayName(String name) {
        this.displayName = name == null ? null : Component.text(name);
    }

    /** The plain text of the name, or "" when there is none. */
    public String getDisplayName() {
        return displayName == null ? "" : plain(displayName);
    }

    // ── Lore ──────────────────────────────────────────────────────────────

    public void lore(List<? extends Component> lines) {
        this.lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines);
    }

    /** A mutable copy of the lore, or null when there is none. */
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public void setLore(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            this.lore = null;
            return;
        }
        List<Component> components = new ArrayList<>(lines.size());
        for (String line : lines) {
            components.add(Component.text(line == null ? "" : line));
        }
        this.lore = components;
    }

    /** The lore as plain strings, or null when there is none. */
    public List<String> getLore() {
        if (lore == null) {
            return null;
        }
        List<String> lines = new ArrayList<>(lore.size());
        for (Component line : lore) {
            lines.add(plain(line));
        }
        return lines;
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    // ── Custom data ───────────────────────────────────────────────────────

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    // ── Enchantments ──────────────────────────────────────────────────────

    /**
     * Adds or replaces an enchantment. Without ignoreLevelRestriction the level must lie between
     * 1 and the enchantment's maximum. Returns whether the meta changed.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        Objects.requireNonNull(enchantment, "enchantment");
        if (!ignoreLevelRestriction && (level < enchantment.getStartLevel() || level > enchantment.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    /** The level, or 0 when the enchantment is absent. */
    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    // ── Flags ─────────────────────────────────────────────────────────────

    public void addItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.add(Objects.requireNonNull(flag, "flag"));
        }
    }

    // ── Attribute modifiers ───────────────────────────────────────────────

    /** Throws IllegalArgumentException when a modifier with the same key is already on this attribute. */
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        Objects.requireNonNull(attribute, "attribute");
        Objects.requireNonNull(modifier, "modifier");
        List<AttributeModifier> list = modifiers.computeIfAbsent(attribute, a -> new ArrayList<>());
        for (AttributeModifier existing : list) {
            if (existing.getKey().equals(modifier.getKey())) {
                throw new IllegalArgumentException("Modifier " + modifier.getKey() + " is already applied to " + attribute);
            }
        }
        list.add(modifier);
        return true;
    }

    /** A copy of the modifiers on this attribute, or null when the item has none for it. */
    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        List<AttributeModifier> list = modifiers.get(attribute);
        return list == null || list.isEmpty() ? null : new ArrayList<>(list);
    }

    /** A copy of all modifiers by attribute, or null when the item has none. */
    public Map<Attribute, Collection<AttributeModifier>> getAttributeModifiers() {
        if (modifiers.isEmpty()) {
            return null;
        }
        Map<Attribute, Collection<AttributeModifier>> copy = new LinkedHashMap<>();
        modifiers.forEach((attribute, list) -> copy.put(attribute, new ArrayList<>(list)));
        return copy;
    }

    /** Removes every modifier on this attribute; returns whether there were any. */
    public boolean removeAttributeModifier(Attribute attribute) {
        List<AttributeModifier> removed = modifiers.remove(attribute);
        return removed != null && !removed.isEmpty();
    }

    public boolean removeAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        List<AttributeModifier> list = modifiers.get(attribute);
        if (list == null || !list.removeIf(m -> m.getKey().equals(modifier.getKey()))) {
            return false;
        }
        if (list.isEmpty()) {
            modifiers.remove(attribute);
        }
        return true;
    }

    // ── Unbreakable and damage ────────────────────────────────────────────

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = Math.max(0, damage);
    }

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    // ── Stack size ────────────────────────────────────────────────────────

    /** Overrides the material's stack size; null goes back to it. */
    public void setMaxStackSize(Integer max) {
        this.maxStackSize = max;
    }

    public boolean hasMaxStackSize() {
        return maxStackSize != null;
    }

    /** Only meaningful when hasMaxStackSize is true. */
    public int getMaxStackSize() {
        return maxStackSize;
    }

    // ── Copying and comparing ─────────────────────────────────────────────

    /** True when nothing is set, so an item with this meta equals one without meta. */
    public boolean isBlank() {
        return displayName == null && lore == null && persistentData.isEmpty() && enchants.isEmpty()
                && flags.isEmpty() && modifiers.isEmpty() && !unbreakable && damage == 0 && maxStackSize == null;
    }

    /** Copies the fields every meta has into another meta (used when an item changes meta kind). */
    public void copyBaseInto(ItemMeta target) {
        target.displayName = displayName;
        target.lore = lore == null ? null : new ArrayList<>(lore);
        target.persistentData = persistentData.copy();
        target.enchants = new LinkedHashMap<>(enchants);
        target.flags = EnumSet.copyOf(flags);
        target.modifiers = copyModifiers(modifiers);
        target.unbreakable = unbreakable;
        target.damage = damage;
        target.maxStackSize = maxStackSize;
    }

    private static LinkedHashMap<Attribute, List<AttributeModifier>> copyModifiers(
            Map<Attribute, List<AttributeModifier>> source) {
        LinkedHashMap<Attribute, List<AttributeModifier>> copy = new LinkedHashMap<>();
        source.forEach((attribute, list) -> copy.put(attribute, new ArrayList<>(list)));
        return copy;
    }

    /** A deep copy: later changes to either meta do not reach the other. */
    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copyBaseInto(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ItemMeta other = (ItemMeta) o;
        return unbreakable == other.unbreakable && damage == other.damage && Objects.equals(maxStackSize, other.maxStackSize)
                && Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && persistentData.equals(other.persistentData) && enchants.equals(other.enchants)
                && flags.equals(other.flags) && modifiersEqual(modifiers, other.modifiers);
    }

    /** Modifier lists compare by the full modifier, not only the key. */
    private static boolean modifiersEqual(Map<Attribute, List<AttributeModifier>> a, Map<Attribute, List<AttributeModifier>> b) {
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (Map.Entry<Attribute, List<AttributeModifier>> e : a.entrySet()) {
            List<AttributeModifier> x = e.getValue();
            List<AttributeModifier> y = b.get(e.getKey());
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                AttributeModifier m = x.get(i);
                AttributeModifier n = y.get(i);
                if (!m.getKey().equals(n.getKey()) || Double.compare(m.getAmount(), n.getAmount()) != 0
                        || m.getOperation() != n.getOperation() || m.getSlotGroup() != n.getSlotGroup()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), displayName, lore, persistentData, enchants, flags, modifiers.keySet(),
                unbreakable, damage);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        if (displayName != null) sb.append("name=").append(plain(displayName)).append(", ");
        if (lore != null) sb.append("lore=").append(getLore()).append(", ");
        if (!enchants.isEmpty()) sb.append("enchants=").append(enchants).append(", ");
        if (!flags.isEmpty()) sb.append("flags=").append(flags).append(", ");
        if (!modifiers.isEmpty()) sb.append("modifiers=").append(modifiers).append(", ");
        if (!persistentData.isEmpty()) sb.append("pdc=").append(persistentData).append(", ");
        if (unbreakable) sb.append("unbreakable, ");
        if (damage != 0) sb.append("damage=").append(damage).append(", ");
        if (sb.charAt(sb.length() - 1) == ' ') sb.setLength(sb.length() - 2);
        return sb.append('}').toString();
    }
}
