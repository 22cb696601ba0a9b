/*
 * Builds the chest menus for parties and the witch raid and handles clicks in them. Each clickable
 * item carries an action string, and some also carry a target, in its persistent data under the
 * two keys made in the constructor. onInventoryClick reads that action back and either opens
 * another menu or runs a party subcommand as the clicking player, then reopens a menu so it shows
 * the new state. Menus are recognised by title text plus having no inventory holder. The raid
 * button checks party, leadership, a running raid and a totem before starting the raid through the
 * plugin's raid manager.
 */
package com.pelvitec.deadlysins.features.party;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.features.raids.RaidDefinition;
import com.pelvitec.deadlysins.features.raids.types.SinfulWitchRaidDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public class PartyMenu implements Listener {
    private final SevenDeadlySins plugin;
    private final PartyManager partyManager;
    /**
     * Both keys are namespaced to the plugin: actionKey holds what a click does, and targetKey
     * holds a UUID or player name that the action needs.
     */
    private final NamespacedKey actionKey;
    private final NamespacedKey targetKey;

    public PartyMenu(SevenDeadlySins plugin, PartyManager partyManager) {
        this.plugin = plugin;
        this.partyManager = partyManager;
        this.actionKey = new NamespacedKey(plugin, "party_action");
        this.targetKey = new NamespacedKey(plugin, "party_target");
    }

    public void openMainMenu(Player player) {
        Party party = partyManager.getParty(player);
        // Created with a null holder, which the click handler relies on to tell this menu from a
        // renamed chest; 36 slots give four rows, with the raid button in the last.
        Inventory inv = Bukkit.createInventory(null, 36, Component.text("Party & Raids"));

        if (party == null) {
            inv.setItem(11, createGuiItem(Material.EMERALD, "§a§lCreate Party", "create_party", 
                    "§7Click to create a new party."));
            inv.setItem(15, createGuiItem(Material.WRITABLE_BOOK, "§e§lIncoming Invites", "view_invites", 
                    "§7Click to view pending invites."));
        } else {
            inv.setItem(11, createGuiItem(Material.BOOK, "§e§lView Members", "view_members", 
                    "§7Click to view your party members."));
            inv.setItem(13, createGuiItem(Material.PAPER, "§b§lInvite Players", "invite_players", 
                    "§7Click to invite online players."));
            inv.setItem(15, createGuiItem(Material.IRON_DOOR, "§c§lLeave Party", "leave_party", 
                    "§7Click to leave this party."));
            
            // Only the leader sees the disband button, while leave is offered to everyone in a
            // party.
            if (party.getLeader().equals(player.getUniqueId())) {
                inv.setItem(22, createGuiItem(Material.TNT, "§4§lDisband Party", "disband_party", 
                        "§7Click to disband the party."));
            }
        }

        // Raid Section
        List<String> raidLore = new ArrayList<>(List.of(
                "§7A dark coven approaches...",
                "§7Defeat 7 waves of illagers",
                "§7to challenge the Sinful Witch.",
                "",
                "§c§lWARNING:",
                "§cThis raid is extremely difficult.",
                "§cPlease be prepared before starting!",
                "",
                "§eRequires: §61x Totem of Undying"
        ));
        
        // The lore differs only in its last line, because the click handler skips the totem check
        // and consumption for admins.
        if (player.hasPermission("sevensins.admin")) {
            raidLore.add("");
            raidLore.add("§4Admin: Click to Force Start");
        } else {
            raidLore.add("");
            raidLore.add("§aClick to Start (Consumes Totem)");
        }

        inv.setItem(31, createGuiItem(Material.TOTEM_OF_UNDYING, "§5§lSinful Witch Raid", "start_witch_raid", 
                raidLore.toArray(new String[0])));

        player.openInventory(inv);
    }

    /**
     * page is 1-based; 45 heads fill the first five rows and the bottom row holds navigation.
     */
    public void openInviteMenu(Player player, int page) {
        Inventory inv = Bukkit.createInventory(null, 54, Component.text("Invite Players - Page " + page));
        List<Player> availablePlayers = new ArrayList<>();
        
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Lists only online players other than the viewer who are in no party.
            if (!p.getUniqueId().equals(player.getUniqueId()) && partyManager.getParty(p) == null) {
                availablePlayers.add(p);
            }
        }

        int itemsPerPage = 45;
        int startIndex = (page - 1) * itemsPerPage;
        // For example, with 50 candidates page 2 gives startIndex 45 and endIndex min(90, 50) =
        // 50, so five heads are shown.
        int endIndex = Math.min(startIndex + itemsPerPage, availablePlayers.size());

        for (int i = startIndex; i < endIndex; i++) {
            Player target = availablePlayers.get(i);
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(target);
                meta.displayName(Component.text("§a" + target.getName()));
                List<Component> lore = new ArrayList<>();
                lore.add(Component.text("§7Click to invite to party."));
                meta.lore(lore);
                meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "send_invite");
                meta.getPersistentDataContainer().set(targetKey, PersistentDataType.STRING, target.getUniqueId().toString());
                head.setItemMeta(meta);
            }
            // Subtracting startIndex maps each page's entries back to slots 0 to 44.
            inv.setItem(i - startIndex, head);
        }

        // Navigation items
        if (page > 1) {
            // The target page number is encoded in the action itself and parsed back by the click
            // handler.
            inv.setItem(45, createGuiItem(Material.ARROW, "§c<- Previous Page", "invite_page_" + (page - 1)));
        }
        // A next arrow appears only when players remain beyond this page; in the example above, 50
        // is not below 50, so page 2 has none.
        if (endIndex < availablePlayers.size()) {
            inv.setItem(53, createGuiItem(Material.ARROW, "§aNext Page ->", "invite_page_" + (page + 1)));
        }

        inv.setItem(49, createGuiItem(Material.BARRIER, "§cBack to Main Menu", "main_menu"));
        player.openInventory(inv);
    }

    public void openInvitesMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, Component.text("Incoming Invites"));
        int slot = 0;

        for (Party party : partyManager.getAllParties()) {
            if (party.hasInvite(player)) {
                // An invite is listed only while its party's leader is online, since the entry is
                // built from the leader's player object.
                Player leader = Bukkit.getPlayer(party.getLeader());
                if (leader != null) {
                    ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                    SkullMeta meta = (SkullMeta) head.getItemMeta();
                    if (meta != null) {
                        meta.setOwningPlayer(leader);
                        meta.displayName(Component.text("§e" + leader.getName() + "'s Party"));
                        List<Component> lore = new ArrayList<>();
                        lore.add(Component.text("§7Click to accept invite."));
                        meta.lore(lore);
                        meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "accept_invite");
                        // The leader's name, not a UUID, is stored here because accepting runs the
                        // join command with that name.
                        meta.getPersistentDataContainer().set(targetKey, PersistentDataType.STRING, leader.getName());
                        head.setItemMeta(meta);
                    }
                    inv.setItem(slot++, head);
                }
            }
        }

        inv.setItem(49, createGuiItem(Material.BARRIER, "§cBack to Main Menu", "main_menu"));
        player.openInventory(inv);
    }

    public void openMembersMenu(Player player) {
        Party party = partyManager.getParty(player);
        if (party == null) {
            player.closeInventory();
            return;
        }

        Inventory inv = Bukkit.createInventory(null, 54, Component.text("Party Members"));
        // Computed once so the loop can decide which heads get a kick action.
        boolean isLeader = party.getLeader().equals(player.getUniqueId());
        int slot = 0;

        for (UUID memberId : party.getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            // Offline members fall back to the offline player record; a name that is still null
            // becomes Unknown.
            String name = member != null ? member.getName() : Bukkit.getOfflinePlayer(memberId).getName();
            if (name == null) name = "Unknown";

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                if (member != null) {
                    meta.setOwningPlayer(member);
                } else {
                    meta.setOwningPlayer(Bukkit.getOfflinePlayer(memberId));
                }
                String role = party.getLeader().equals(memberId) ? "§6[Leader]" : "§7[Member]";
                meta.displayName(Component.text("§e" + name + " " + role));
                
                List<Component> lore = new ArrayList<>();
                // Only the leader gets kick actions, and never on their own head; other heads
                // carry no action, so clicking them does nothing.
                if (isLeader && !memberId.equals(player.getUniqueId())) {
                    lore.add(Component.text("§cClick to kick from party."));
                    meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "kick_member");
                    meta.getPersistentDataContainer().set(targetKey, PersistentDataType.STRING, memberId.toString());
                }
                meta.lore(lore);
                head.setItemMeta(meta);
            }
            inv.setItem(slot++, head);
        }

        inv.setItem(49, createGuiItem(Material.BARRIER, "§cBack to Main Menu", "main_menu"));
        player.openInventory(inv);
    }

    /**
     * Builds a named item with one lore line per extra argument, and stores action under actionKey
     * for onInventoryClick unless it is null.
     */
    private ItemStack createGuiItem(Material material, String name, String action, String... loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(name));
            if (loreLines.length > 0) {
                List<Component> lore = new ArrayList<>();
                for (String line : loreLines) {
                    lore.add(Component.text(line));
                }
                meta.lore(lore);
            }
            if (action != null) {
                meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The title's string form is checked for any of the four menu titles; a renamed chest could
     * match that alone, hence the holder test after it.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Simple title check
        if (!event.getView().title().toString().contains("Party & Raids") && 
            !event.getView().title().toString().contains("Invite Players") && 
            !event.getView().title().toString().contains("Party Members") &&
            !event.getView().title().toString().contains("Incoming Invites")) return;
        // These menus have no holder; a chest renamed to one of their titles has one.
        if (event.getInventory().getHolder() != null) return;
        
        // Cancelling before any other check means no click in the view moves an item, including
        // clicks in the player's own inventory below it.
        event.setCancelled(true);

        if (event.getCurrentItem() == null) return;
        ItemMeta meta = event.getCurrentItem().getItemMeta();
        if (meta == null) return;

        Player player = (Player) event.getWhoClicked();
        String action = meta.getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
        if (action == null) return;

        // Party changes go through the party commands as the clicking player rather than through
        // PartyManager, so each command's own checks and messages apply; the menu reopened
        // afterwards shows the result.
        if (action.equals("create_party")) {
            player.performCommand("party create");
            openMainMenu(player);
        } else if (action.equals("view_members")) {
            openMembersMenu(player);
        } else if (action.equals("invite_players")) {
            openInviteMenu(player, 1);
        } else if (action.equals("view_invites")) {
            openInvitesMenu(player);
        } else if (action.equals("leave_party")) {
            player.performCommand("party leave");
            player.closeInventory();
        } else if (action.equals("disband_party")) {
            player.performCommand("party disband");
            player.closeInventory();
        } else if (action.equals("main_menu")) {
            openMainMenu(player);
        } else if (action.startsWith("invite_page_")) {
            try {
                // For example, invite_page_3 leaves 3; a malformed number is ignored and the menu
                // stays open.
                int page = Integer.parseInt(action.replace("invite_page_", ""));
                openInviteMenu(player, page);
            } catch (NumberFormatException ignored) {}
        } else if (action.equals("send_invite")) {
            String targetUuidStr = meta.getPersistentDataContainer().get(targetKey, PersistentDataType.STRING);
            if (targetUuidStr != null) {
                // Only an online target is invited, and the invite menu is then rebuilt from page
                // 1 so the list reflects current party membership.
                Player target = Bukkit.getPlayer(UUID.fromString(targetUuidStr));
                if (target != null) {
                    player.performCommand("party invite " + target.getName());
                    // The command may refuse; only an invite that now stands is reported.
                    Party party = partyManager.getParty(player);
                    if (party != null && party.hasInvite(target)) {
                        player.sendMessage("§aInvited " + target.getName() + " to the party!");
                    }
                    openInviteMenu(player, 1); // Refresh
                }
            }
        } else if (action.equals("accept_invite")) {
            String targetName = meta.getPersistentDataContainer().get(targetKey, PersistentDataType.STRING);
            if (targetName != null) {
                // Joins by the leader's name stored when the invites menu was built.
                player.performCommand("party join " + targetName);
                openMainMenu(player); // go back to the main menu
            }
        } else if (action.equals("kick_member")) {
            String targetUuidStr = meta.getPersistentDataContainer().get(targetKey, PersistentDataType.STRING);
            if (targetUuidStr != null) {
                Player target = Bukkit.getPlayer(UUID.fromString(targetUuidStr));
                if (target != null) {
                    player.performCommand("party kick " + target.getName());
                } else {
                    // An offline member is kicked by the name on their offline record; without a
                    // known name no command runs.
                    OfflinePlayer op = Bukkit.getOfflinePlayer(UUID.fromString(targetUuidStr));
                    if (op.getName() != null) {
                        player.performCommand("party kick " + op.getName());
                    }
                }
                openMembersMenu(player); // refresh
            }
        } else if (action.equals("start_witch_raid")) {
            // Checks run in order: party membership, leadership, an already running raid, then the
            // totem, and each refusal returns before anything is consumed.
            Party party = partyManager.getParty(player);
            if (party == null) {
                player.sendMessage("§cYou must be in a party to start a raid!");
                return;
            }
            if (!party.getLeader().equals(player.getUniqueId())) {
                player.sendMessage("§cOnly the party leader can start a raid!");
                return;
            }
            // One raid at a time per party, refused before any totem is taken.
            if (plugin.getRaidManager().isPartyInRaid(party)) {
                player.sendMessage("§cYour party is already in a raid!");
                return;
            }
            
            boolean isAdmin = player.hasPermission("sevensins.admin");
            // A totem anywhere in the player's inventory counts.
            boolean hasTotem = player.getInventory().contains(Material.TOTEM_OF_UNDYING);
            
            if (!isAdmin && !hasTotem) {
                player.sendMessage("§cYou need a Totem of Undying to start this raid!");
                return;
            }
            
            if (!isAdmin) {
                // Consume totem
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item != null && item.getType() == Material.TOTEM_OF_UNDYING) {
                        item.setAmount(item.getAmount() - 1);
                        break;
                    }
                }
            }
            
            // The menu closes before the raid starts, and the raid is placed at the leader's
            // current location.
            player.closeInventory();
            // A new raid definition is built for each start, using the plugin's witch manager.
            RaidDefinition def = new SinfulWitchRaidDefinition(plugin, plugin.getSinfulWitchManager());
            plugin.getRaidManager().startRaid(def, player.getLocation(), party);
            player.sendMessage("§aThe Sinful Witch Raid has begun! Prepare yourselves!");
        }
    }
}
