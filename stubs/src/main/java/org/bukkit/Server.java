// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.inventory.SmithItemEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: one flat world, the players who joined, the plugin loaded from plugin.yml,
 * its listeners, commands, recipes and a scheduler driven by {@link #tick(int)}.
 */
public class Server {
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new LinkedHashMap<>();
    private final List<World> worlds = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<String> broadcasts = new ArrayList<>();
    private JavaPlugin plugin;
    private long currentTick;

    /** Boots a server with the world "world" and enables the plugin named by plugin.yml. */
    public static Server start() {
        Server server = new Server();
        Bukkit.setServer(server);
        server.worlds.add(new World(server, "world"));
        server.loadPlugin();
        return server;
    }

    @SuppressWarnings("unchecked")
    private void loadPlugin() {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found on the class path");
            Map<String, Object> yml = new Yaml().load(in);
            String name = (String) yml.get("name");
            Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
            Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
            perms.forEach((perm, body) -> permissionDefaults.put(perm, String.valueOf(body == null ? "op" : body.getOrDefault("default", "op"))));
            plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, name);
            cmds.forEach((cmd, body) -> {
                Map<String, Object> b = body == null ? Map.of() : body;
                Object aliases = b.get("aliases");
                List<String> aliasList = aliases instanceof List<?> l ? (List<String>) l
                        : aliases == null ? List.of() : List.of(String.valueOf(aliases));
                PluginCommand pc = new PluginCommand(cmd, (String) b.get("permission"), (String) b.get("usage"), aliasList, plugin);
                commands.put(cmd.toLowerCase(), pc);
                aliasList.forEach(a -> commands.putIfAbsent(a.toLowerCase(), pc));
            });
            plugin.onEnable();
            plugin.setEnabled(true);
        } catch (Exception e) {
            throw new IllegalStateException("could not load the plugin", e);
        }
    }

    public JavaPlugin getLoadedPlugin() {
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    // ── Players ─────────────────────────────────────────────────────────

    /** A player logs in at the world's spawn point. */
    public Player join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        World world = worlds.get(0);
        Player player = new Player(world, new Location(world, 0.5, world.getHighestBlockYAt(0, 0) + 1, 0.5), name, id);
        world.addEntity(player);
        online.put(id, player);
        knownNames.put(id, name);
        return player;
    }

    /** A player logs out; the server keeps the name for getOfflinePlayer. */
    public void quit(Player player) {
        online.remove(player.getUniqueId());
        player.getWorld().removeEntity(player);
        player.setOnline(false);
    }

    public Collection<Player> getOnlinePlayers() {
        // A snapshot of the players online now, unlike Bukkit, whose collection is a live
        // read-only view that follows later joins and quits.
        return List.copyOf(online.values());
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Like Bukkit, an exact name first, then the first name starting with it. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase();
        // Bukkit picks, among online names starting with the given text, the one closest in length
        // to it; this stub takes the first match in join order instead.
        return online.values().stream().filter(p -> p.getName().toLowerCase().startsWith(lower)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = online.get(id);
        if (p != null) return p;
        String name = knownNames.get(id);
        return new OfflinePlayer() {
            public String getName() { return name; }
            public UUID getUniqueId() { return id; }
            public boolean isOnline() { return false; }
        };
    }

    /** Declared permissions follow their default; undeclared ones are granted to operators, as on Bukkit. */
    public boolean permissionDefault(String permission, boolean op) {
        String def = permissionDefaults.getOrDefault(permission, "op").toLowerCase();
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    public void broadcast(Component message) {
        // Besides sending to each online player, the plain text is kept for getBroadcasts;
        // Bukkit's method returns the number of recipients, while this one returns nothing.
        broadcasts.add(net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText().serialize(message));
        online.values().forEach(p -> p.sendMessage(message));
    }

    public List<String> getBroadcasts() {
        return broadcasts;
    }

    // ── Worlds and entities ─────────────────────────────────────────────

    public List<World> getWorlds() {
        // The stub's own list, so adding to or removing from it changes the server's worlds;
        // Bukkit hands out a fresh copy.
        return worlds;
    }

    public World getWorld(String name) {
        // Names are compared case-sensitively here, while Bukkit looks worlds up
        // case-insensitively, so "World" finds nothing in this stub.
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public Entity getEntity(UUID id) {
        for (World w : worlds) {
            for (Entity e : w.getEntities()) {
                if (e.getUniqueId().equals(id)) return e;
            }
        }
        return null;
    }

    // ── Commands ────────────────────────────────────────────────────────

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs a command line without its slash: unknown commands and missing permissions are refused. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        String label = parts[0].startsWith("/") ? parts[0].substring(1) : parts[0];
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("§cI'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        if (command.getExecutor() == null) return false;
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        boolean handled = command.getExecutor().onCommand(sender, command, label, args);
        if (!handled && command.getUsage() != null) sender.sendMessage(command.getUsage().replace("<command>", label));
        return handled;
    }

    // ── Scheduler ───────────────────────────────────────────────────────

    /** Advances the server by n ticks: due tasks run in order, burning entities cool down. */
    public void tick(int n) {
        // Only scheduled tasks and fire ticks advance; unlike a real server tick, no entity moves,
        // no mob acts, and world time and weather stay as they were.
        for (int i = 0; i < n; i++) {
            currentTick++;
            scheduler.runDue(currentTick);
            for (World w : worlds) {
                for (Entity e : List.copyOf(w.getEntities())) {
                    if (e.getFireTicks() > 0) e.setFireTicks(e.getFireTicks() - 1);
                }
            }
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    // ── Items, inventories and recipes ──────────────────────────────────

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, Component.text(title));
    }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title, color, style);
    }

    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) return false;
        recipes.put(key, recipe);
        return true;
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public List<Recipe> getRecipes() {
        return List.copyOf(recipes.values());
    }

    /** A player lays a 3x3 grid: the matching recipe gives the result, then PrepareItemCraftEvent may change it. */
    public CraftingInventory prepareCraft(Player player, ItemStack... matrix) {
        CraftingInventory inv = new CraftingInventory();
        inv.setMatrix(Arrays.copyOf(matrix, 9));
        ItemStack[] grid = inv.getMatrix();
        Recipe match = recipes.values().stream()
                .filter(r -> (r instanceof ShapedRecipe s && s.matches(grid)) || (r instanceof ShapelessRecipe s2 && s2.matches(grid)))
                .findFirst().orElse(null);
        inv.setRecipe(match);
        inv.setResult(match == null ? null : match.getResult());
        pluginManager.callEvent(new PrepareItemCraftEvent(inv, new InventoryView(inv, player, Component.text("Crafting")), false));
        return inv;
    }

    /** The player takes the result: CraftItemEvent, then the result goes to the inventory and one of each input is used. */
    public ItemStack craft(Player player, CraftingInventory inv) {
        ItemStack result = inv.getResult();
        if (result == null) return null;
        CraftItemEvent event = new CraftItemEvent(inv.getRecipe(), new InventoryView(inv, player, Component.text("Crafting")), result);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return null;
        player.getInventory().addItem(result);
        ItemStack[] grid = inv.getMatrix();
        for (ItemStack s : grid) {
            if (s != null) s.setAmount(s.getAmount() - 1);
        }
        inv.setMatrix(grid);
        return result;
    }

    public SmithingInventory prepareSmithing(Player player, ItemStack template, ItemStack equipment, ItemStack mineral) {
        SmithingInventory inv = new SmithingInventory(template, equipment, mineral);
        pluginManager.callEvent(new PrepareSmithingEvent(new InventoryView(inv, player, Component.text("Upgrade Gear")), null));
        return inv;
    }

    /** The player takes the result: SmithItemEvent, then the result goes to the inventory and one of each input is used. */
    public ItemStack smith(Player player, SmithingInventory inv) {
        ItemStack result = inv.getResult();
        if (result == null) return null;
        SmithItemEvent event = new SmithItemEvent(new InventoryView(inv, player, Component.text("Upgrade Gear")));
        pluginManager.callEvent(event);
        if (event.isCancelled()) return null;
        player.getInventory().addItem(result);
        for (int slot = 0; slot < 3; slot++) {
            ItemStack input = inv.getItem(slot);
            if (input != null) input.setAmount(input.getAmount() - 1);
        }
        inv.setResult(null);
        return result;
    }

    public AnvilInventory prepareAnvil(Player player, ItemStack first, ItemStack second) {
        AnvilInventory inv = new AnvilInventory(first, second);
        pluginManager.callEvent(new PrepareAnvilEvent(new InventoryView(inv, player, Component.text("Repair & Name")), null));
        return inv;
    }

    /**
     * A left click on a raw slot of the player's open view (past the top inventory, the player's
     * own); an uncancelled click in the top inventory takes the item out.
     */
    public InventoryClickEvent click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) return null;
        InventoryClickEvent event = new InventoryClickEvent(view, slot);
        pluginManager.callEvent(event);
        ItemStack item = slot < view.getTopInventory().getSize() ? view.getTopInventory().getItem(slot) : null;
        if (!event.isCancelled() && item != null && player.getOpenInventory() == view) {
            view.getTopInventory().setItem(slot, null);
            player.getInventory().addItem(item);
        }
        return event;
    }
}
