/*
 * Shows a player a read-only three-row chest displaying the witch_slayer advancement, opened by
 * whatever command this executor is registered for. Each call builds a fresh inventory from the
 * advancement manager's current state. The click listener cancels clicks in any view whose title
 * matches, which stops items being moved.
 */
package com.pelvitec.deadlysins.features;

import com.pelvitec.deadlysins.logic.AdvancementManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class SinsFactorGUI implements CommandExecutor, Listener {

    private final AdvancementManager advancementManager;
    /**
     * Clicks are recognized only by this title string, so any other inventory opened with the same
     * title is locked too.
     */
    private final String GUI_TITLE = ChatColor.GOLD + "§lSins Factor";

    public SinsFactorGUI(JavaPlugin plugin, AdvancementManager advancementManager) {
        this.advancementManager = advancementManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("Only players can view advancements.");
            // Returning true on both paths means Bukkit never prints the command's usage message.
            return true;
        }
        openGUI(p);
        return true;
    }

    private void openGUI(Player p) {
        // 27 slots are three rows of nine. The holder is null, so the title is the only way to
        // recognize the view.
        Inventory inv = Bukkit.createInventory(null, 27, GUI_TITLE);
        
        // Background filler
        ItemStack bg = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        org.bukkit.inventory.meta.ItemMeta bgMeta = bg.getItemMeta();
        if (bgMeta != null) {
            // A single-space name hides the filler pane's default name on hover.
            bgMeta.setDisplayName(" ");
            bg.setItemMeta(bgMeta);
        }
        for (int i = 0; i < 27; i++) {
            // The same stack fills every slot; slot 13 is overwritten below.
            inv.setItem(i, bg);
        }

        // Add the Witch Slayer Advancement Item in the center
        boolean hasWitchSlayer = advancementManager.hasAdvancement(p, "witch_slayer");

        // Unlocked shows a nether star and locked shows coal with a hidden name. Both are read
        // fresh each time the menu opens.
        ItemStack witchSlayer = new ItemStack(hasWitchSlayer ? Material.NETHER_STAR : Material.COAL);
        org.bukkit.inventory.meta.ItemMeta witchMeta = witchSlayer.getItemMeta();
        
        if (witchMeta != null) {
            if (hasWitchSlayer) {
                witchMeta.setDisplayName(ChatColor.GOLD + "§lThe Witch Slayer");
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GREEN + "§lUNLOCKED");
                lore.add(ChatColor.GRAY + "You have purged the Sinful Coven!");
                lore.add("");
                lore.add(ChatColor.YELLOW + "Passive Effects:");
                lore.add(ChatColor.AQUA + "🗡 +30% Damage to Magic Mobs");
                lore.add(ChatColor.AQUA + "🛡 -15% Magic Damage Taken");
                lore.add(ChatColor.AQUA + "✨ Immune to Wither & Poison");
                witchMeta.setLore(lore);
            } else {
                witchMeta.setDisplayName(ChatColor.DARK_GRAY + "???");
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.RED + "§lLOCKED");
                lore.add(ChatColor.GRAY + "Defeat the Sinful Witch Raid to unlock.");
                witchMeta.setLore(lore);
            }
            witchSlayer.setItemMeta(witchMeta);
        }
        // Slot 13 is row 2, column 5 of the 3×9 grid, the exact center.
        inv.setItem(13, witchSlayer);

        p.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Cancelling every click in the view, top or bottom inventory, stops items being moved
        // into or out of the menu.
        if (e.getView().getTitle().equals(GUI_TITLE)) {
            e.setCancelled(true);
        }
    }
}
