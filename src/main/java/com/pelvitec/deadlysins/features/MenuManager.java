/*
 * Shows players a paged chest menu with one enchanted book for every level of every CustomEnchant,
 * and gives a player a copy of a book when it is clicked. The constructor builds a flat list of
 * (enchant, level) entries once. openMenu takes a slice of 45 entries for the page and tags each
 * book and arrow button under the same id key. onInventoryClick finds the menu by its title prefix
 * and missing holder, and cancels the click. It then either reopens the menu at another page or
 * builds a new book and passes it to enchant.apply.
 */
package com.pelvitec.deadlysins.features;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.registry.CustomEnchant;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class MenuManager implements Listener {

    /**
     * Books store the enchant constant's name under this key, and arrow buttons store a "page_N"
     * action under it; the click handler tells the two apart by the "page_" prefix.
     */
    private final NamespacedKey enchantIdKey;
    private final NamespacedKey enchantLevelKey;

    /**
     * One menu slot's data: an enchant paired with a single level.
     */
    private static class EnchantEntry {

        public final CustomEnchant enchant;
        public final int level;

        public EnchantEntry(CustomEnchant enchant, int level) {
            this.enchant = enchant;
            this.level = level;
        }
    }
    /**
     * Filled once in enum declaration order with levels ascending, so a given page always shows
     * the same books; enchants with max levels 3 and 2 give five entries.
     */
    private final List<EnchantEntry> allBooks = new ArrayList<>();

    public MenuManager(SevenDeadlySins plugin) {
        this.enchantIdKey = new NamespacedKey(plugin, "menu_enchant_id");
        this.enchantLevelKey = new NamespacedKey(plugin, "menu_enchant_lvl");

        for (CustomEnchant enchant : CustomEnchant.values()) {
            for (int lvl = 1; lvl <= enchant.getMaxLevel(); lvl++) {
                allBooks.add(new EnchantEntry(enchant, lvl));
            }
        }
    }

    /**
     * Pages count from 1: page 1 covers entries 0-44 and page 2 covers 45-89. With 50 entries,
     * page 2 puts five books in slots 0-4 and shows only the Previous button. For a page past the
     * end, endIndex is below startIndex, so the grid stays empty.
     */
    public void openMenu(Player player, int page) {
        Inventory inv = Bukkit.createInventory(null, 54, net.kyori.adventure.text.Component.text("7Sins Enchants - Page " + page));

        // The top five rows (slots 0-44) hold books, which leaves the bottom row free for the
        // arrows at 45 and 53.
        int itemsPerPage = 45;
        int startIndex = (page - 1) * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, allBooks.size());

        for (int i = startIndex; i < endIndex; i++) {
            EnchantEntry entry = allBooks.get(i);
            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
            ItemMeta meta = book.getItemMeta();
            if (meta != null) {
                meta.displayName(net.kyori.adventure.text.Component.text("§6Lost Tome: §e" + entry.enchant.getDisplayName() + " " + toRoman(entry.level)));

                List<net.kyori.adventure.text.Component> lore = new ArrayList<>();
                lore.add(net.kyori.adventure.text.Component.text("§7Click to receive this book."));
                meta.lore(lore);

                // The click handler reads these two values rather than the display name, so the
                // book it gives does not depend on the name or lore text.
                meta.getPersistentDataContainer().set(enchantIdKey, PersistentDataType.STRING, entry.enchant.name());
                meta.getPersistentDataContainer().set(enchantLevelKey, PersistentDataType.INTEGER, entry.level);

                meta.addEnchant(org.bukkit.enchantments.Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ENCHANTS);

                book.setItemMeta(meta);
            }
            inv.setItem(i - startIndex, book);
        }

        if (page > 1) {
            ItemStack prev = createNavButton("§c<- Previous Page", "page_" + (page - 1));
            inv.setItem(45, prev);
        }
        // Next appears only while entries remain after this page.
        if (endIndex < allBooks.size()) {
            ItemStack next = createNavButton("§aNext Page ->", "page_" + (page + 1));
            inv.setItem(53, next);
        }

        player.openInventory(inv);
    }

    /**
     * Levels 1-10 map to numerals; any other value, including 0 or a negative, falls back to
     * digits, so 12 gives "12".
     */
    private String toRoman(int num) {
        String[] roman = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        if (num >= 1 && num <= 10) {
            return roman[num - 1];
        }
        return String.valueOf(num);
    }

    private ItemStack createNavButton(String name, String action) {
        ItemStack item = new ItemStack(Material.ARROW);
        org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(net.kyori.adventure.text.Component.text(name));
            meta.getPersistentDataContainer().set(enchantIdKey, org.bukkit.persistence.PersistentDataType.STRING, action);
            item.setItemMeta(meta);
        }
        return item;
    }

    @org.bukkit.event.EventHandler
    public void onInventoryClick(org.bukkit.event.inventory.InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Plain-text serialization removes formatting, so only the visible title text is compared.
        String title = net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        // This prefix must match the title built in openMenu; if either changes alone, menu clicks
        // stop being cancelled and handled. The menu has no holder, so a chest renamed to this
        // title is left alone.
        if (!title.startsWith("7Sins Enchants - Page ") || event.getInventory().getHolder() != null) {
            return;
        }

        // The click is cancelled before any item checks, so clicks on empty slots or on the
        // player's own inventory in this view move nothing either.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) {
            return;
        }

        org.bukkit.inventory.meta.ItemMeta meta = clicked.getItemMeta();
        if (meta == null) {
            return;
        }

        String action = meta.getPersistentDataContainer().get(enchantIdKey, org.bukkit.persistence.PersistentDataType.STRING);
        if (action == null) {
            return;
        }

        if (action.startsWith("page_")) {
            // "page_3".split("_")[1] is "3", so a new inventory opens at page 3.
            int newPage = Integer.parseInt(action.split("_")[1]);
            openMenu(player, newPage);
            return;
        }

        try {
            // valueOf throws IllegalArgumentException for a name the enum doesn't have, and the
            // catch below absorbs it.
            CustomEnchant enchant = CustomEnchant.valueOf(action);
            Integer level = meta.getPersistentDataContainer().get(enchantLevelKey, org.bukkit.persistence.PersistentDataType.INTEGER);
            if (level == null) {
                level = 1;
            }

            // A new book is built rather than a clone, so the menu's id and level tags and its
            // lore are not carried onto the given item.
            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
            org.bukkit.inventory.meta.ItemMeta bookMeta = book.getItemMeta();
            if (bookMeta != null) {
                bookMeta.displayName(net.kyori.adventure.text.Component.text("§6Lost Tome: §e" + enchant.getDisplayName() + " " + toRoman(level)));
                bookMeta.addEnchant(org.bukkit.enchantments.Enchantment.UNBREAKING, 1, true);
                bookMeta.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ENCHANTS);
                // Like tomes stack, as CustomEnchant.createBook's do.
                bookMeta.setMaxStackSize(64);
                book.setItemMeta(bookMeta);
            }

            enchant.apply(book, level);
            player.getInventory().addItem(book);
            player.sendMessage("§aYou received a " + enchant.getDisplayName() + " " + level + " book.");
        } catch (IllegalArgumentException e) {
            // unknown enchant id, ignore the click
        }
    }
}
