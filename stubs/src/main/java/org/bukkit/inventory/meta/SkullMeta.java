// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory.meta;

import java.util.Objects;
import java.util.UUID;
import org.bukkit.OfflinePlayer;

/** Meta of a player head: adds the player whose face it shows. */
public class SkullMeta extends ItemMeta {
    private OfflinePlayer owningPlayer;

    public SkullMeta() {
    }

    public OfflinePlayer getOwningPlayer() {
        return owningPlayer;
    }

    /** Null clears the owner. Always returns true. */
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owningPlayer = owner;
        return true;
    }

    private UUID ownerId() {
        return owningPlayer == null ? null : owningPlayer.getUniqueId();
    }

    @Override
    public boolean isBlank() {
        return super.isBlank() && owningPlayer == null;
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(ownerId(), ((SkullMeta) o).ownerId());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(ownerId());
    }

    @Override
    public String toString() {
        return super.toString() + (owningPlayer != null ? "[owner=" + owningPlayer.getName() + "]" : "");
    }
}
