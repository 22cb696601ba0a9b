// Stand-in for the Paper 1.21 server (stubs/): the example that boots it with the plugin and reads lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Lines: "join NAME", "op NAME", "NAME /command args", "NAME click SLOT", "tick N". After each
 * line it prints what each player was sent and each view that opened, with its slots.
 */
public final class Console {
    private static final Map<Player, Integer> seenMessages = new HashMap<>();
    private static final Map<Player, Integer> seenActionBars = new HashMap<>();
    private static final Map<Player, Integer> seenTitles = new HashMap<>();
    private static final Map<Player, InventoryView> seenViews = new HashMap<>();

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = Server.start();
        System.out.println("Server started with " + server.getLoadedPlugin().getName() + " enabled.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                run(server, w);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            report(server);
        }
    }

    private static void run(Server server, String[] w) {
        if (w[0].equals("join") && w.length > 1) {
            server.join(w[1]);
        } else if (w[0].equals("op") && w.length > 1 && server.getPlayerExact(w[1]) != null) {
            server.getPlayerExact(w[1]).setOp(true);
        } else if (w[0].equals("tick") && w.length > 1) {
            server.tick(Integer.parseInt(w[1]));
        } else if (w.length > 1 && server.getPlayerExact(w[0]) != null) {
            Player p = server.getPlayerExact(w[0]);
            if (w[1].startsWith("/")) {
                p.performCommand((w[1] + (w.length > 2 ? " " + w[2] : "")).substring(1));
            } else if (w[1].equals("click") && w.length > 2) {
                server.click(p, Integer.parseInt(w[2]));
            } else {
                System.out.println("unknown line");
            }
        } else {
            System.out.println("unknown line or player");
        }
    }

    private static void report(Server server) {
        for (Player p : server.getOnlinePlayers()) {
            var msgs = p.getMessages();
            for (int i = seenMessages.getOrDefault(p, 0); i < msgs.size(); i++) System.out.println("[" + p.getName() + " chat] " + msgs.get(i));
            seenMessages.put(p, msgs.size());
            var bars = p.getActionBars();
            for (int i = seenActionBars.getOrDefault(p, 0); i < bars.size(); i++) System.out.println("[" + p.getName() + " action bar] " + bars.get(i));
            seenActionBars.put(p, bars.size());
            var titles = p.getTitles();
            for (int i = seenTitles.getOrDefault(p, 0); i < titles.size(); i++) {
                System.out.println("[" + p.getName() + " title] " + plain(titles.get(i).title()) + " / " + plain(titles.get(i).subtitle()));
            }
            seenTitles.put(p, titles.size());
            InventoryView view = p.getOpenInventory();
            if (view != seenViews.get(p)) {
                seenViews.put(p, view);
                if (view == null) {
                    System.out.println("[" + p.getName() + " view] closed");
                } else {
                    printView(p, view);
                }
            }
        }
    }

    private static void printView(Player p, InventoryView view) {
        System.out.println("[" + p.getName() + " view] " + view.getTitle());
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType() == org.bukkit.Material.BLACK_STAINED_GLASS_PANE) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta != null && meta.hasDisplayName() ? plain(meta.displayName()) : "";
            System.out.println("  slot " + slot + ": " + item.getType() + (name.isEmpty() ? "" : " \"" + name + "\""));
        }
    }

    private static String plain(net.kyori.adventure.text.Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }
}
