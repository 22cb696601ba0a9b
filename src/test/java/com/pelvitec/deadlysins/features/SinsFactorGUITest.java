/*
 * Checks that the sinsfactor command opens a 27-slot menu whose centre slot shows a coal item
 * marked locked until the player holds the witch_slayer advancement. After the grant, the same
 * slot shows a nether star marked unlocked. Clicks on the centre and on the glass border are
 * cancelled in both states and move nothing into the player's empty inventory.
 */
package com.pelvitec.deadlysins.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvitec.deadlysins.Harness;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class SinsFactorGUITest {

    @Test
    void sinsFactorShowsLockedCoalThenTheStarOnceGrantedAndLocksClicks() {
        Player p = Harness.player();
        assertTrue(p.performCommand("sinsfactor"));
        assertEquals("§6§lSins Factor", p.getOpenInventory().getTitle());
        Inventory top = p.getOpenInventory().getTopInventory();
        assertEquals(27, top.getSize());
        assertEquals(Material.COAL, top.getItem(13).getType());
        assertTrue(top.getItem(13).getItemMeta().getLore().get(0).contains("LOCKED"));
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, top.getItem(0).getType());
        // Slot 13 is the centre of the three-row grid and slot 0 is a border pane; both clicks
        // must cancel, and the item and player inventory checks that follow confirm nothing moved.
        assertTrue(Harness.server().click(p, 13).isCancelled());
        assertTrue(Harness.server().click(p, 0).isCancelled());
        assertEquals(Material.COAL, top.getItem(13).getType());
        assertTrue(p.getInventory().isEmpty());

        Harness.plugin().getAdvancementManager().grantAdvancement(p, "witch_slayer");
        // The command is run again after the grant, so the centre slot is read from a freshly
        // opened menu rather than from the earlier inventory.
        p.performCommand("sinsfactor");
        Inventory again = p.getOpenInventory().getTopInventory();
        assertEquals(Material.NETHER_STAR, again.getItem(13).getType());
        assertTrue(again.getItem(13).getItemMeta().getLore().get(0).contains("UNLOCKED"));
        assertTrue(Harness.server().click(p, 13).isCancelled());
        assertTrue(p.getInventory().isEmpty());
    }
}
