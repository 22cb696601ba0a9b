// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
    org.bukkit.Server getServer();
}
