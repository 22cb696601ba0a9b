// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final String permission;
    private final String usage;

    protected Command(String name, String permission, String usage, List<String> aliases) {
        this.name = name;
        this.permission = permission;
        this.usage = usage;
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
}
