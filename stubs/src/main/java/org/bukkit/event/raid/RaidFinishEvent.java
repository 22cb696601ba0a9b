// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.event.raid;

import java.util.List;

import org.bukkit.Raid;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class RaidFinishEvent extends RaidEvent {
    public RaidFinishEvent(Raid raid, World world, List<Player> winners) {
        super(raid, world);
    }
}
