package com.pelvitec.deadlysins;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * One stand-in server for the whole test run: AnimeAnimationEngine keeps the first plugin instance
 * for good. Each player gets a spot of its own, 1000 blocks from the last, so tests do not meet.
 */
public final class Harness {
    private static Server server;
    private static int players;

    private Harness() {
    }

    public static synchronized Server server() {
        if (server == null) server = Server.start();
        return server;
    }

    public static SevenDeadlySins plugin() {
        return (SevenDeadlySins) server().getLoadedPlugin();
    }

    /** A new player standing alone on open ground. */
    public static Player player() {
        Player p = server().join("P" + (++players));
        p.teleport(new Location(p.getWorld(), players * 1000.5, 65, 0.5));
        return p;
    }

    /** A second player beside the first. */
    public static Player playerNear(Player other, double dx) {
        Player p = server().join("P" + (++players));
        p.teleport(other.getLocation().add(dx, 0, 0));
        return p;
    }

    public static void tick(int n) {
        server().tick(n);
    }
}
