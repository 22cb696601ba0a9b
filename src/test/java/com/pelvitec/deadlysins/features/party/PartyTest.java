/*
 * Drives the party feature through its chat commands and chest menus, checking the messages each
 * player receives and the state held by PartyManager. One test walks through create, invite, join,
 * kick, leave and disband. Another checks each refusal message, the kicking of an offline member
 * and leadership passing on when the leader leaves. The third follows the main menu, the paged
 * invite list, the incoming-invite view and the member view, where clicks change party state but
 * never move items. Helpers read the latest message and scan the 45 content slots of a menu for
 * player heads.
 */
package com.pelvitec.deadlysins.features.party;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvitec.deadlysins.Harness;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

class PartyTest {
    /**
     * Every membership and listing assertion reads this manager from the plugin.
     */
    private final PartyManager pm = Harness.plugin().getPartyManager();

    /**
     * Returns an empty string when no message has arrived, so contains checks fail rather than
     * throw.
     */
    private static String last(Player p) {
        List<String> m = p.getMessages();
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }

    private static Inventory top(Player p) {
        return p.getOpenInventory().getTopInventory();
    }

    /**
     * Scans only the 45 content slots above the bottom row and casts the meta of each present item
     * to SkullMeta, so it assumes every item there is a head; returns -1 when the owner's head is
     * absent.
     */
    private static int slotOf(Inventory inv, Player owner) {
        for (int i = 0; i < 45; i++) {
            ItemStack it = inv.getItem(i);
            if (it != null && ((SkullMeta) it.getItemMeta()).getOwningPlayer().getUniqueId().equals(owner.getUniqueId())) return i;
        }
        return -1;
    }

    /**
     * Counts player heads in slots 0 to 44 only, leaving out the navigation row from 45 up.
     */
    private static int heads(Inventory inv) {
        int n = 0;
        for (int i = 0; i < 45; i++) if (inv.getItem(i) != null && inv.getItem(i).getType() == Material.PLAYER_HEAD) n++;
        return n;
    }

    @Test
    void partyCommandsRunAWholeRound() {
        Player a = Harness.player(), b = Harness.playerNear(a, 2), c = Harness.playerNear(a, 4);
        a.performCommand("party create");
        assertTrue(last(a).contains("Party created!"));
        a.performCommand("party invite " + b.getName());
        assertTrue(last(b).contains("/party join " + a.getName()));
        b.performCommand("party join " + a.getName());
        // assertSame requires both lookups to return the very same Party object.
        assertSame(pm.getParty(a), pm.getParty(b));
        assertTrue(last(a).contains(b.getName() + " has joined the party!"));
        a.performCommand("party invite " + c.getName());
        c.performCommand("party join " + a.getName());
        a.performCommand("party kick " + c.getName());
        assertNull(pm.getParty(c));
        assertTrue(c.getMessages().contains("§cYou were kicked from the party."));
        b.performCommand("party leave");
        assertNull(pm.getParty(b));
        assertEquals("§eYou left the party.", last(b));
        assertTrue(last(a).contains(b.getName() + " has left the party."));
        Party party = pm.getParty(a);
        a.performCommand("party disband");
        assertNull(pm.getParty(a));
        // Disbanding clears the leader's membership and also removes the party from the manager's
        // list.
        assertFalse(pm.getAllParties().contains(party));
        assertTrue(last(a).contains("The party has been disbanded."));
    }

    @Test
    void partyRefusalsSayWhyAndOfflineOrLeavingMembersAreHandled() {
        Server s = Harness.server();
        Player a = Harness.player(), b = Harness.playerNear(a, 2), c = Harness.playerNear(a, 4);
        a.performCommand("party invite " + b.getName());
        assertEquals("§cYou must be in a party to invite players.", last(a));
        b.performCommand("party join " + a.getName());
        // A join before any party exists is refused as having no invite.
        assertEquals("§cYou have no invite from " + a.getName() + "'s party.", last(b));
        a.performCommand("party create");
        a.performCommand("party create");
        assertEquals("§cYou are already in a party.", last(a));
        b.performCommand("party join " + a.getName());
        // The party now exists, but b still has no invite, so the same refusal applies.
        assertEquals("§cYou have no invite from " + a.getName() + "'s party.", last(b));
        a.performCommand("party invite Nobody42");
        assertEquals("§cPlayer Nobody42 is not online.", last(a));
        for (Player m : List.of(b, c)) {
            a.performCommand("party invite " + m.getName());
            m.performCommand("party join " + a.getName());
        }
        b.performCommand("party kick " + c.getName());
        assertEquals("§cOnly the party leader can kick members.", last(b));
        b.performCommand("party disband");
        assertEquals("§cOnly the party leader can disband the party.", last(b));
        assertSame(pm.getParty(a), pm.getParty(c));
        a.performCommand("party kick " + a.getName());
        assertTrue(last(a).startsWith("§cYou cannot kick yourself"));
        // c goes offline; the leader can still kick c by name, and c is removed from the member
        // set.
        s.quit(c);
        a.performCommand("party kick " + c.getName());
        assertTrue(last(a).contains(c.getName() + " was kicked from the party."));
        assertFalse(pm.getParty(a).getMembers().contains(c.getUniqueId()));
        Party party = pm.getParty(a);
        a.performCommand("party leave");
        // When the leader leaves, the same Party object passes leadership to the remaining member
        // b.
        assertEquals(b.getUniqueId(), party.getLeader());
        assertTrue(last(b).contains(b.getName() + " is the new party leader."));
        b.performCommand("party leave");
        // When the last member leaves, the party is removed entirely.
        assertFalse(pm.getAllParties().contains(party));
        b.performCommand("party leave");
        assertEquals("§cYou are not in a party.", last(b));
    }

    @Test
    void partyMenuByStateWithMembersInvitesAndIncomingViewsWhereClicksNeverMoveItems() {
        Server s = Harness.server();
        Player a = Harness.player(), b = Harness.playerNear(a, 2);
        a.performCommand("party");
        Inventory main = top(a);
        assertEquals("Party & Raids", a.getOpenInventory().getTitle());
        assertEquals(Material.EMERALD, main.getItem(11).getType());
        assertEquals(Material.WRITABLE_BOOK, main.getItem(15).getType());
        // Slot 22 stays empty until the player is in a party, when it holds the TNT button.
        assertNull(main.getItem(22));
        // Without a party the raid button in slot 31 refuses, stays in place and moves no totem
        // into the player's inventory.
        s.click(a, 31);
        assertEquals("§cYou must be in a party to start a raid!", last(a));
        assertEquals(Material.TOTEM_OF_UNDYING, main.getItem(31).getType());
        assertFalse(a.getInventory().contains(Material.TOTEM_OF_UNDYING));

        s.click(a, 11);
        assertNotNull(pm.getParty(a));
        main = top(a);
        assertEquals(Material.BOOK, main.getItem(11).getType());
        assertEquals(Material.PAPER, main.getItem(13).getType());
        assertEquals(Material.IRON_DOOR, main.getItem(15).getType());
        assertEquals(Material.TNT, main.getItem(22).getType());

        while (s.getOnlinePlayers().stream().filter(p -> p != a && pm.getParty(p) == null).count() < 46) Harness.playerNear(a, 1);
        long free = s.getOnlinePlayers().stream().filter(p -> p != a && pm.getParty(p) == null).count();
        s.click(a, 13);
        assertEquals("Invite Players - Page 1", a.getOpenInventory().getTitle());
        // Page 1 is full and has no back arrow in slot 45.
        assertEquals(45, heads(top(a)));
        assertNull(top(a).getItem(45));
        // Slot 53 goes to the next page, which shows the remainder, up to 45 heads, and a back
        // arrow in slot 45.
        s.click(a, 53);
        assertEquals("Invite Players - Page 2", a.getOpenInventory().getTitle());
        assertEquals(Math.min(45, free - 45), heads(top(a)));
        assertEquals(Material.ARROW, top(a).getItem(45).getType());
        // b may be on either page, so the view goes back to page 1 when b's head is not found
        // here.
        if (slotOf(top(a), b) < 0) s.click(a, 45);
        s.click(a, slotOf(top(a), b));
        assertTrue(pm.getParty(a).hasInvite(b));
        assertTrue(last(b).contains("invited you to their party"));
        assertEquals("Invite Players - Page 1", a.getOpenInventory().getTitle());

        b.performCommand("party");
        s.click(b, 15);
        assertEquals("Incoming Invites", b.getOpenInventory().getTitle());
        // Slot 0 of the incoming view holds the first invite; clicking it joins that party, and
        // b's menu then shows the member layout without the TNT button.
        s.click(b, 0);
        assertSame(pm.getParty(a), pm.getParty(b));
        assertEquals(Material.BOOK, top(b).getItem(11).getType());
        assertNull(top(b).getItem(22));

        a.performCommand("party");
        s.click(a, 11);
        assertEquals("Party Members", a.getOpenInventory().getTitle());
        Inventory members = top(a);
        int own = slotOf(members, a);
        ItemStack ownHead = members.getItem(own);
        // Clicking one's own head does nothing; the same item object stays in the slot and none
        // reaches the player's inventory.
        s.click(a, own);
        assertSame(ownHead, members.getItem(own));
        assertFalse(a.getInventory().contains(Material.PLAYER_HEAD));
        // When the leader clicks another member's head, that member is kicked, leaving one head.
        s.click(a, slotOf(members, b));
        assertNull(pm.getParty(b));
        assertEquals(1, heads(top(a)));

        a.performCommand("party invite " + b.getName());
        b.performCommand("party join " + a.getName());
        b.performCommand("party");
        // For a member, slot 15 leaves the party and closes the menu.
        s.click(b, 15);
        assertNull(pm.getParty(b));
        assertNull(b.getOpenInventory());
        a.performCommand("party");
        // For the leader, slot 22 disbands the party and closes the menu.
        s.click(a, 22);
        assertNull(pm.getParty(a));
        assertNull(a.getOpenInventory());
    }
}
