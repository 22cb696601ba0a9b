/*
 * Keeps a map from raid UUID to ActiveRaid. ActiveRaid removes itself from this map when it ends,
 * and the menu uses the map to allow only one running raid per party.
 */
package com.pelvitec.deadlysins.features.raids;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.features.party.Party;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

public class RaidManager {

    private final SevenDeadlySins plugin;
    private final Map<UUID, ActiveRaid> activeRaids = new HashMap<>();

    public RaidManager(SevenDeadlySins plugin) {
        this.plugin = plugin;
    }

    public ActiveRaid startRaid(RaidDefinition definition, Location center, Party party) {
        ActiveRaid activeRaid = new ActiveRaid(plugin, this, definition, center, party);
        // The raid has already run onStart and scheduled its timers in its constructor before it
        // is added to the map here.
        activeRaids.put(activeRaid.getRaidId(), activeRaid);
        return activeRaid;
    }

    public void removeActiveRaid(UUID raidId) {
        activeRaids.remove(raidId);
    }

    public ActiveRaid getRaid(UUID raidId) {
        return activeRaids.get(raidId);
    }

    public boolean isPartyInRaid(Party party) {
        // Parties are compared by identity, and an ended raid is skipped even if it is still in
        // the map.
        return activeRaids.values().stream().anyMatch(r -> r.getParty() == party && r.isActive());
    }
}
