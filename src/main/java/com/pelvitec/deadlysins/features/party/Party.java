/*
 * Holds one party's state: a random id, a leader, a member set keyed by player UUID, and pending
 * invites. addMember clears the joining player's invite, removeMember hands leadership on when the
 * leader leaves, and both announce the change through broadcast, which reaches only members who
 * are online.
 */
package com.pelvitec.deadlysins.features.party;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Party {
    private final UUID id;
    private UUID leader;
    private final Set<UUID> members;
    private final Set<UUID> pendingInvites;

    public Party(Player leader) {
        this.id = UUID.randomUUID();
        this.leader = leader.getUniqueId();
        this.members = new HashSet<>();
        this.pendingInvites = new HashSet<>();
        // The leader starts as the only member, so a new party is never empty.
        this.members.add(this.leader);
    }

    public UUID getId() {
        return id;
    }

    public UUID getLeader() {
        return leader;
    }

    public void setLeader(UUID leader) {
        this.leader = leader;
    }

    /**
     * Returns the live set itself, so a caller that changes it changes the party.
     */
    public Set<UUID> getMembers() {
        return members;
    }

    public void addMember(Player player) {
        members.add(player.getUniqueId());
        pendingInvites.remove(player.getUniqueId());
        broadcast("§a" + player.getName() + " has joined the party!");
    }

    public void removeMember(Player player) {
        members.remove(player.getUniqueId());
        // Removal comes first, so the departing player does not receive this message.
        broadcast("§c" + player.getName() + " has left the party.");
        if (leader.equals(player.getUniqueId()) && !members.isEmpty()) {
            // HashSet order is unspecified, so the successor is an arbitrary remaining member; if
            // no members remain, the old leader UUID stays.
            UUID newLeader = members.iterator().next();
            this.leader = newLeader;
            Player newLeaderPlayer = Bukkit.getPlayer(newLeader);
            if (newLeaderPlayer != null) {
                broadcast("§e" + newLeaderPlayer.getName() + " is the new party leader.");
            }
        }
    }

    public void invite(Player player) {
        pendingInvites.add(player.getUniqueId());
    }

    public boolean hasInvite(Player player) {
        return pendingInvites.contains(player.getUniqueId());
    }

    public void broadcast(String message) {
        for (UUID uuid : members) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                p.sendMessage("§8[§dParty§8] §r" + message);
            }
        }
    }
}
