// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.command;

/** A named command with description, usage and an optional permission node. */
public abstract class Command {
    private final String name;
    private String description = "";
    private String usage;
    private String permission;

    protected Command(String name) {
        this.name = name;
        this.usage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getUsage() { return usage; }
    public String getPermission() { return permission; }

    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public Command setUsage(String usage) { this.usage = usage == null ? "" : usage; return this; }
    public void setPermission(String permission) { this.permission = permission; }
}
