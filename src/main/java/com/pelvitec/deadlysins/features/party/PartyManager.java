/*
 * Keeps the parties in a list and runs /party: with no arguments it opens the PartyMenu, otherwise
 * the first argument, matched case-insensitively, picks create, invite, join, leave, disband or
 * kick. A player's party is found by scanning every party for their UUID, and create, invite and
 * join each refuse a player who already has one, so a player is found in at most one party.
 * Membership changes go through Party's invite, addMember and removeMember; this class only adds
 * parties to its list and drops them on disband or when leave empties them. Every path returns
 * true, so Bukkit never shows the usage text.
 */
package com.pelvitec.deadlysins.features.party;

import com.pelvitec.deadlysins.SevenDeadlySins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Holds the parties in memory only, so they are gone after a restart. PartyMenu drives every
 * change through the /party subcommands here, so the checks and messages live in one place.
 */
public class PartyManager implements CommandExecutor {

    /**
     * Kept in creation order; getParty returns the first party that lists the player.
     */
    private final List<Party> parties = new ArrayList<>();
    private final PartyMenu menu;

    public PartyManager(SevenDeadlySins plugin) {
        this.menu = new PartyMenu(plugin, this);
    }

    public PartyMenu getMenu() {
        return menu;
    }

    /**
     * Returns null for a player in no party; each call walks every party, and onCommand calls it
     * once for the sender and again for a named target.
     */
    public Party getParty(Player player) {
        for (Party party : parties) {
            if (party.getMembers().contains(player.getUniqueId())) return party;
        }
        return null;
    }

    /**
     * The live list is returned, not a copy, so a caller that removes a party from it removes it
     * here too.
     */
    public Collection<Party> getAllParties() {
        return parties;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use parties.");
            return true;
        }
        if (args.length == 0) {
            menu.openMainMenu(player);
            return true;
        }

        // Looked up once before the switch; every branch below tests this value rather than
        // looking again.
        Party party = getParty(player);
        switch (args[0].toLowerCase()) {
            case "create" -> {
                if (party != null) {
                    player.sendMessage("§cYou are already in a party.");
                    return true;
                }
                parties.add(new Party(player));
                player.sendMessage("§aParty created! Invite players with /party invite <name>.");
            }
            case "invite" -> {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /party invite <player>");
                    return true;
                }
                if (party == null) {
                    player.sendMessage("§cYou must be in a party to invite players.");
                    return true;
                }
                // The target must be online under exactly that name; an offline or partly typed
                // name is refused here.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    player.sendMessage("§cPlayer " + args[1] + " is not online.");
                    return true;
                }
                if (getParty(target) != null) {
                    player.sendMessage("§c" + target.getName() + " is already in a party.");
                    return true;
                }
                party.invite(target);
                // join looks the party up by its leader's name, so that is the name to give.
                Player leader = Bukkit.getPlayer(party.getLeader());
                // If the leader is offline the sender's own name is given instead. Example: Bob
                // invites Carl while the leader is away; Carl is told /party join Bob, and join
                // resolves Bob to the same party.
                String leaderName = leader != null ? leader.getName() : player.getName();
                target.sendMessage("§d" + player.getName() + " §7invited you to their party. Type §e/party join " + leaderName + " §7to accept.");
                party.broadcast("§e" + target.getName() + " §7was invited to the party.");
            }
            case "join" -> {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /party join <leader>");
                    return true;
                }
                if (party != null) {
                    player.sendMessage("§cYou are already in a party.");
                    return true;
                }
                Player leader = Bukkit.getPlayerExact(args[1]);
                // The named player is resolved to whatever party they are in, so naming any online
                // member of the inviting party works, not only its leader.
                Party target = leader != null ? getParty(leader) : null;
                if (target == null || !target.hasInvite(player)) {
                    player.sendMessage("§cYou have no invite from " + args[1] + "'s party.");
                    return true;
                }
                target.addMember(player);
            }
            case "leave" -> {
                if (party == null) {
                    player.sendMessage("§cYou are not in a party.");
                    return true;
                }
                party.removeMember(player);
                player.sendMessage("§eYou left the party.");
                // A party is dropped only when this leave empties it; otherwise it stays in the
                // list with its remaining members.
                if (party.getMembers().isEmpty()) parties.remove(party);
            }
            case "disband" -> {
                if (party == null) {
                    player.sendMessage("§cYou are not in a party.");
                    return true;
                }
                if (!party.getLeader().equals(player.getUniqueId())) {
                    player.sendMessage("§cOnly the party leader can disband the party.");
                    return true;
                }
                // Broadcast while the party still holds its members; after removal getParty no
                // longer finds it for any of them.
                party.broadcast("§cThe party has been disbanded.");
                parties.remove(party);
            }
            case "kick" -> {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /party kick <player>");
                    return true;
                }
                if (party == null) {
                    player.sendMessage("§cYou are not in a party.");
                    return true;
                }
                if (!party.getLeader().equals(player.getUniqueId())) {
                    player.sendMessage("§cOnly the party leader can kick members.");
                    return true;
                }
                // Offline members are matched by their cached name, which is what the menu sends.
                UUID targetId = null;
                for (UUID memberId : party.getMembers()) {
                    Player member = Bukkit.getPlayer(memberId);
                    // An offline member's cached name can be null for a player the server has
                    // never seen; equalsIgnoreCase(null) is false, so such a member simply never
                    // matches.
                    String name = member != null ? member.getName() : Bukkit.getOfflinePlayer(memberId).getName();
                    if (args[1].equalsIgnoreCase(name)) {
                        targetId = memberId;
                        break;
                    }
                }
                if (targetId == null) {
                    player.sendMessage("§c" + args[1] + " is not in your party.");
                    return true;
                }
                // Without this check a leader could kick themselves and leave the party without a
                // leader among its members.
                if (targetId.equals(player.getUniqueId())) {
                    player.sendMessage("§cYou cannot kick yourself. Use /party disband or /party leave.");
                    return true;
                }
                Player target = Bukkit.getPlayer(targetId);
                if (target != null) {
                    target.sendMessage("§cYou were kicked from the party.");
                    party.removeMember(target);
                } else {
                    // removeMember needs a Player, so an offline member is dropped from the live set.
                    party.getMembers().remove(targetId);
                    // Broadcast after the removal, so only the members who remain receive it.
                    party.broadcast("§c" + args[1] + " was kicked from the party.");
                }
            }
            // Unknown subcommands fall here and get the usage line; an empty argument list never
            // reaches the switch.
            default -> player.sendMessage("§cUsage: /party [create|invite <player>|join <leader>|leave|disband|kick <player>]");
        }
        return true;
    }
}
