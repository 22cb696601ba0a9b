// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Teams by name. An entry (player name or entity UUID text) belongs to at most one team. */
public class Scoreboard {
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Scoreboard() {
    }

    /** The team with this name, or null. */
    public Team getTeam(String name) {
        return teams.get(name);
    }

    /** Throws IllegalArgumentException when a team of that name exists. */
    public Team registerNewTeam(String name) {
        Objects.requireNonNull(name, "name");
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    /** The team holding this entry, or null. */
    public Team getEntryTeam(String entry) {
        for (Team team : teams.values()) {
            if (team.hasEntry(entry)) {
                return team;
            }
        }
        return null;
    }

    void unregister(Team team) {
        teams.remove(team.getName(), team);
    }
}
