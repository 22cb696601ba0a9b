// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

/** An open inventory: the top one shown with its title, the player's own below. */
public class InventoryView {
    private final Inventory top;
    private final Player player;
    private final Component title;

    public InventoryView(Inventory top, Player player, Component title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    /** The inventory a raw slot lies in: the top one's slots come first, then the player's. */
    public Inventory getInventory(int rawSlot) {
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    /** The slot within its inventory of a raw slot: below the top come storage rows, then the hotbar. */
    public int convertSlot(int rawSlot) {
        int below = rawSlot - top.getSize();
        if (below < 0) return rawSlot;
        return below < 27 ? below + 9 : below - 27;
    }

    public Player getPlayer() {
        return player;
    }

    public Component title() {
        return title;
    }

    /** The plain text of the title; § codes written into the text stay. */
    public String getTitle() {
        return PlainTextComponentSerializer.plainText().serialize(title);
    }
}
