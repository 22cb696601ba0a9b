// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final String permission;
    private final String usage;
    private final List<String> aliases;

    protected Command(String name, String permission, String usage, List<String> aliases) {
        this.name = name;
        this.permission = permission;
        this.usage = usage;
        this.aliases = aliases;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }

    public List<String> getAliases() {
        return aliases;
    }
}
