/*
 * Tests the operator-only enchant menu opened by the sinsenchants command, a paged chest inventory
 * of enchant books. Clicks on the menu are cancelled, arrows move between pages, and clicking a
 * book gives the player a real copy. A player without operator status is refused and no inventory
 * opens.
 */
package com.pelvitec.deadlysins.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvitec.deadlysins.Harness;
import com.pelvitec.deadlysins.registry.CustomEnchant;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MenuManagerTest {

    @Test
    void opOpensPagedEnchantMenuAndClickGivesRealBook() {
        Server s = Harness.server();
        Player p = Harness.player();
        p.setOp(true);
        p.performCommand("sinsenchants");
        assertEquals("7Sins Enchants - Page 1", p.getOpenInventory().getTitle());
        Inventory page1 = p.getOpenInventory().getTopInventory();
        // Page 1 fills slots 0 to 44 with books, leaves 45 empty and puts the next-page arrow at
        // 53.
        assertEquals(Material.ENCHANTED_BOOK, page1.getItem(44).getType());
        assertNull(page1.getItem(45));
        assertEquals(Material.ARROW, page1.getItem(53).getType());

        assertTrue(s.click(p, 53).isCancelled());
        assertEquals("7Sins Enchants - Page 2", p.getOpenInventory().getTitle());
        Inventory page2 = p.getOpenInventory().getTopInventory();
        assertTrue(page2.getItem(0).getItemMeta().getDisplayName().contains("Covetous Gaze II"));
        assertNull(page2.getItem(1));
        assertNull(page2.getItem(53));
        // A click on an empty slot of page 2 is still cancelled.
        assertTrue(s.click(p, 10).isCancelled());
        // On page 2 the back control sits in slot 45.
        s.click(p, 45);
        assertEquals("7Sins Enchants - Page 1", p.getOpenInventory().getTitle());
        // Moving between pages gives the player no items.
        assertTrue(p.getInventory().isEmpty());

        // entries: BLOOD_EAGLE I, BERSERKERS_RAGE I, II, III
        assertTrue(s.click(p, 3).isCancelled());
        ItemStack book = p.getInventory().getItem(0);
        assertEquals(Material.ENCHANTED_BOOK, book.getType());
        assertEquals(3, CustomEnchant.BERSERKERS_RAGE.getLevel(book));
        assertEquals(0, CustomEnchant.BLOOD_EAGLE.getLevel(book));
        assertTrue(p.getMessages().contains("§aYou received a Berserker's Rage 3 book."));
        // The menu keeps its book after the click, so the same entry can be taken again.
        assertEquals(Material.ENCHANTED_BOOK, p.getOpenInventory().getTopInventory().getItem(3).getType());
        s.click(p, 3);
        // A second click adds a matching book that stacks onto the first, raising its amount to 2.
        assertEquals(2, book.getAmount());

        Player guest = Harness.playerNear(p, 2);
        guest.performCommand("sinsenchants");
        assertNull(guest.getOpenInventory());
        assertTrue(guest.getMessages().get(0).contains("do not have permission"));
    }
}
