package com.pelvitec.deadlysins.registry;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Every enchant lives in the item's persistent data as an INTEGER level under
 * sevensins:&lt;lowercase constant name&gt;, so renaming a constant orphans the items that carry it.
 */
public enum CustomEnchant {
    // ── Wrath ──────────────────────────────────────────────────────────────
    BLOOD_EAGLE("Blood Eagle", Sin.WRATH, EnchantTarget.WEAPON, 1),
    // The bonus reaches its 60% cap at level 3.
    BERSERKERS_RAGE("Berserker's Rage", Sin.WRATH, EnchantTarget.AXE, 3),
    SIEGE_BREAKER("Siege Breaker", Sin.WRATH, EnchantTarget.AXE, 3),
    DUELISTS_SPITE("Duelist's Spite", Sin.WRATH, EnchantTarget.SWORD, 3),
    IMPALER("Impaler", Sin.WRATH, EnchantTarget.SWORD_AND_TRIDENT, 1),
    VENGEANCE_STRIKE("Vengeance Strike", Sin.WRATH, EnchantTarget.WEAPON, 1),
    MUTILATION("Mutilation", Sin.WRATH, EnchantTarget.SWORD, 1),
    // Read from the bow or crossbow behind the arrow.
    HELLFIRE_TREBUCHET("Hellfire Trebuchet", Sin.WRATH, EnchantTarget.RANGED, 1),
    WARLORDS_CRY("Warlord's Cry", Sin.WRATH, EnchantTarget.RANGED, 1),
    SCORCHED_EARTH("Scorched Earth", Sin.WRATH, EnchantTarget.BOOTS, 1),

    // ── Pride ──────────────────────────────────────────────────────────────
    REGAL_PRESENCE("Regal Presence", Sin.PRIDE, EnchantTarget.CHESTPLATE, 1),
    UNBOWED("Unbowed", Sin.PRIDE, EnchantTarget.CHESTPLATE, 1),
    // The reflected amount does not grow with level; higher tiers still count as Pride armor.
    CROWN_OF_THORNS("Crown of Thorns", Sin.PRIDE, EnchantTarget.HELMET, 3),
    ARROGANT_PARRY("Arrogant Parry", Sin.PRIDE, EnchantTarget.SHIELD, 3),
    SOLITARY_MONARCH("Solitary Monarch", Sin.PRIDE, EnchantTarget.WEAPON, 2),
    CHAMPIONS_CHALLENGE("Champion's Challenge", Sin.PRIDE, EnchantTarget.WEAPON, 1),
    SOVEREIGNS_REACH("Sovereign's Reach", Sin.PRIDE, EnchantTarget.SWORD, 2),
    GILDED_EXECUTION("Gilded Execution", Sin.PRIDE, EnchantTarget.SWORD, 3),
    // The damage stops growing at level 3 (12 total).
    ROYAL_DECREE("Royal Decree", Sin.PRIDE, EnchantTarget.RANGED, 3),
    KINGS_RESURGENCE("King's Resurgence", Sin.PRIDE, EnchantTarget.HELMET, 1),

    // ── Other sins: armor only, they count toward Sin Resonance and have no effect code ──
    MIDAS_TOUCH("Midas Touch", Sin.GREED, EnchantTarget.ARMOR, 2),
    SIRENS_EMBRACE("Siren's Embrace", Sin.LUST, EnchantTarget.ARMOR, 2),
    INSATIABLE_HUNGER("Insatiable Hunger", Sin.GLUTTONY, EnchantTarget.ARMOR, 2),
    IDLE_REPOSE("Idle Repose", Sin.SLOTH, EnchantTarget.ARMOR, 2),
    COVETOUS_GAZE("Covetous Gaze", Sin.ENVY, EnchantTarget.ARMOR, 2);

    /**
     * Marks an item awakened at the smithing table; such an item accepts any enchant.
     */
    public static final NamespacedKey OMNI_SIN_KEY = new NamespacedKey("sevensins", "omni_sin");

    public enum Sin {
        WRATH("§c", "Wrath"),
        PRIDE("§e", "Pride"),
        GREED("§6", "Greed"),
        LUST("§d", "Lust"),
        GLUTTONY("§2", "Gluttony"),
        SLOTH("§b", "Sloth"),
        ENVY("§a", "Envy");

        private final String color;
        private final String displayName;

        Sin(String color, String displayName) {
            this.color = color;
            this.displayName = displayName;
        }

        public String color() {
            return color;
        }

        public String displayName() {
            return displayName;
        }
    }

    private final String displayName;
    private final Sin sin;
    private final EnchantTarget target;
    private final int maxLevel;

    CustomEnchant(String displayName, Sin sin, EnchantTarget target, int maxLevel) {
        this.displayName = displayName;
        this.sin = sin;
        this.target = target;
        this.maxLevel = maxLevel;
    }

    private NamespacedKey key() {
        return new NamespacedKey("sevensins", name().toLowerCase());
    }

    /**
     * Safe on empty equipment slots, which the listeners pass straight in.
     */
    public int getLevel(ItemStack item) {
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) return 0;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return 0;
        return meta.getPersistentDataContainer().getOrDefault(key(), PersistentDataType.INTEGER, 0);
    }

    /**
     * Re-applying replaces this enchant's lore line instead of adding a second one.
     */
    public void apply(ItemStack item, int level) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        meta.getPersistentDataContainer().set(key(), PersistentDataType.INTEGER, level);

        // Lines are matched by their text up to the numeral, so any earlier level is found.
        String prefix = sin.color() + displayName + " ";
        List<Component> lore = meta.hasLore() && meta.lore() != null ? new ArrayList<>(meta.lore()) : new ArrayList<>();
        lore.removeIf(line -> PlainTextComponentSerializer.plainText().serialize(line).startsWith(prefix));
        lore.add(Component.text(prefix + toRoman(level)).decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        item.setItemMeta(meta);
    }

    public static ItemStack createBook(CustomEnchant enchant, int tier) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        enchant.apply(book, tier);
        ItemMeta meta = book.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(enchant.sin.color() + "✦ " + enchant.displayName + " " + toRoman(tier)));
            // Like tomes stack, so three of them can be upgraded together at the smithing table.
            meta.setMaxStackSize(64);
            book.setItemMeta(meta);
        }
        return book;
    }

    private static String toRoman(int num) {
        String[] roman = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        // Levels outside 1..10 are shown as plain digits.
        return num >= 1 && num <= 10 ? roman[num - 1] : String.valueOf(num);
    }

    public Sin getSin() {
        return sin;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public EnchantTarget getTarget() {
        return target;
    }
}
