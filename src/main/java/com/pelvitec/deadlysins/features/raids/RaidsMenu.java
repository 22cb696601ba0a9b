/*
 * Shows a 27-slot menu with one raid button in slot 13 and turns a click on that button into a new
 * raid. Clicks are recognised by the view title, checked for a party and for leadership, and then
 * checked against running raids. Non-admins must also hold a totem, which is consumed. Finally a
 * SinfulWitchRaidDefinition is started at the clicker's location through RaidManager.
 */
package com.pelvitec.deadlysins.features.raids;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.features.party.Party;
import com.pelvitec.deadlysins.features.raids.types.SinfulWitchRaidDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RaidsMenu implements Listener {

    private final SevenDeadlySins plugin;

    public RaidsMenu(SevenDeadlySins plugin) {
        this.plugin = plugin;
        // Creating this object also registers it for click events.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player player) {
        // 27 slots make three rows of nine, which puts slot 13 at the center of the middle row.
        Inventory inv = Bukkit.createInventory(null, 27, ChatColor.DARK_PURPLE + "Active Raids");

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fMeta = filler.getItemMeta();
        if (fMeta != null) {
            fMeta.setDisplayName(" ");
            filler.setItemMeta(fMeta);
        }

        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }

        ItemStack witchItem = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta wMeta = witchItem.getItemMeta();
        if (wMeta != null) {
            wMeta.setDisplayName(ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Sinful Witch Raid");
            List<String> lore = new ArrayList<>(Arrays.asList(
                    ChatColor.GRAY + "A dark coven approaches...",
                    ChatColor.GRAY + "Defeat 7 waves of illagers",
                    ChatColor.GRAY + "to challenge the Sinful Witch.",
                    "",
                    ChatColor.YELLOW + "Requires: " + ChatColor.GOLD + "1x Totem of Undying"
            ));

            if (player.hasPermission("sevensins.admin")) {
                lore.add("");
                lore.add(ChatColor.RED + "Admin: Click to Force Start");
            } else {
                lore.add("");
                lore.add(ChatColor.GREEN + "Click to Start (Consumes Totem)");
            }

            wMeta.setLore(lore);
            witchItem.setItemMeta(wMeta);
        }
        // Slot 13 must match the raw-slot check in onInventoryClick.
        inv.setItem(13, witchItem);

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The menu is recognised only by its title, so this string must match the one in open
        // exactly.
        if (!event.getView().getTitle().equals(ChatColor.DARK_PURPLE + "Active Raids")) return;

        // Every click in this view is cancelled, including clicks in the player's own inventory,
        // before any other check.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Empty slots and filler panes do nothing and send no message.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.BLACK_STAINED_GLASS_PANE) return;

        Party party = plugin.getPartyManager().getParty(player);
        if (party == null) {
            player.sendMessage(ChatColor.RED + "You must be in a party to start a raid!");
            return;
        }

        // The leader is compared by UUID, so only the party leader can reach the start logic.
        if (!party.getLeader().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Only the party leader can start a raid!");
            return;
        }

        // Slot 13 holds the only raid button; the raw slot keeps the player's own slot 13 out.
        if (event.getRawSlot() == 13) {
            // One raid at a time per party, refused before any totem is taken.
            if (plugin.getRaidManager().isPartyInRaid(party)) {
                player.sendMessage(ChatColor.RED + "Your party is already in a raid!");
                return;
            }

            boolean isAdmin = player.hasPermission("sevensins.admin");
            // contains only tests for a totem's presence; admins pass without one and keep their
            // totems.
            boolean hasTotem = player.getInventory().contains(Material.TOTEM_OF_UNDYING);

            if (!isAdmin && !hasTotem) {
                player.sendMessage(ChatColor.RED + "You need a Totem of Undying to start this raid!");
                return;
            }

            if (!isAdmin) {
                // Consume one totem
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item != null && item.getType() == Material.TOTEM_OF_UNDYING) {
                        item.setAmount(item.getAmount() - 1);
                        break;
                    }
                }
            }

            player.closeInventory();

            RaidDefinition def =
                    new SinfulWitchRaidDefinition(plugin, plugin.getSinfulWitchManager());

            // The raid's center is where the leader stands when they click, and the same party
            // object is what isPartyInRaid matches later.
            plugin.getRaidManager().startRaid(def, player.getLocation(), party);
            player.sendMessage(ChatColor.GREEN + "The raid has begun!");
        }
    }
}
