// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command declared in plugin.yml; the plugin sets who runs it. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name, String permission, String usage, List<String> aliases, Plugin owner) {
        super(name, permission, usage, aliases);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
