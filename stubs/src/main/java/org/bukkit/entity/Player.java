// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A logged-in player: what it is sent is kept so it can be read back. */
public class Player extends HumanEntity implements OfflinePlayer {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final List<String> actionBars = new ArrayList<>();
    private final List<Title> titles = new ArrayList<>();
    private InventoryView openView;
    private boolean op;
    private boolean online = true;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sprinting;
    private boolean blocking;
    private float saturation = 5f;

    public Player(World world, Location location, String name, UUID id) {
        super(world, location, EntityType.PLAYER, id);
        this.name = name;
        setEquipment(inventory);
        getAttribute(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.1);
        getAttribute(org.bukkit.attribute.Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(1.0);
    }

    @Override
    public String getName() { return name; }

    public PlayerInventory getInventory() { return inventory; }

    @Override
    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    @Override
    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().permissionDefault(permission, op);
    }

    public boolean performCommand(String line) {
        return Bukkit.getServer().dispatchCommand(this, line);
    }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { this.gameMode = mode; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isBlocking() { return blocking; }
    public void setBlocking(boolean blocking) { this.blocking = blocking; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }

    public void sendActionBar(Component message) {
        actionBars.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public List<String> getActionBars() { return actionBars; }

    public void showTitle(Title title) { titles.add(title); }

    public List<Title> getTitles() { return titles; }

    /**
     * Does nothing here, whereas the server plays the sound to this player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /**
     * No InventoryOpenEvent is fired and the view is always returned, whereas on the server a
     * listener can cancel that event and the call then gives null.
     */
    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory, this, inventory.title());
        return openView;
    }

    /** The open view, or null when only the player's own inventory is up. */
    public InventoryView getOpenInventory() { return openView; }

    /**
     * No InventoryCloseEvent is fired here, whereas the server fires one when the view closes.
     */
    public void closeInventory() { openView = null; }

    /** Walks to a point: PlayerMoveEvent first, and a cancelled move stays put. */
    public boolean moveTo(Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        teleport(event.getTo());
        return true;
    }

    /** Picks up an item lying in the world, unless EntityPickupItemEvent is cancelled. */
    public boolean pickUp(Item item) {
        if (!item.isValid()) return false;
        EntityPickupItemEvent event = new EntityPickupItemEvent(this, item);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        inventory.addItem(item.getItemStack());
        item.remove();
        return true;
    }
}
