// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import net.kyori.adventure.text.format.NamedTextColor;

/** A named group of entries on a scoreboard, with a colour (used for glowing outlines). */
public class Team {
    private final Scoreboard scoreboard;
    private final String name;
    private NamedTextColor color = NamedTextColor.WHITE;
    private final Set<String> entries = new LinkedHashSet<>();
    private boolean registered = true;

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    private void checkRegistered() {
        if (!registered) {
            throw new IllegalStateException("Team " + name + " was unregistered");
        }
    }

    public String getName() {
        return name;
    }

    public NamedTextColor color() {
        checkRegistered();
        return color;
    }

    public void color(NamedTextColor color) {
        checkRegistered();
        this.color = Objects.requireNonNull(color, "color");
    }

    /** Adds the entry, taking it out of any other team on the same scoreboard. */
    public void addEntry(String entry) {
        checkRegistered();
        Objects.requireNonNull(entry, "entry");
        Team current = scoreboard.getEntryTeam(entry);
        if (current != null && current != this) {
            current.entries.remove(entry);
        }
        entries.add(entry);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    public int getSize() {
        return entries.size();
    }

    public void unregister() {
        checkRegistered();
        scoreboard.unregister(this);
        entries.clear();
        registered = false;
    }

    @Override
    public String toString() {
        return "Team{" + name + ", color=" + color + ", entries=" + entries + "}";
    }
}
