// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.event.raid;

import org.bukkit.Raid;
import org.bukkit.World;

public class RaidStopEvent extends RaidEvent {
    public enum Reason { PEACE, TIMEOUT, FINISHED, UNSPAWNABLE, NOT_IN_VILLAGE }

    public RaidStopEvent(Raid raid, World world, Reason reason) {
        super(raid, world);
    }
}
