package org.bukkit.command;

/**
 * Stand-in Paper server: a command with its permission and usage.
 */
public abstract class Command {
    private final String name;
    private String permission;
    private String usage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /**
     * @param sender who runs the command
     * @return true when the sender has the command's permission, else tells them
     */
    public boolean testPermission(CommandSender sender) {
        if (permission == null || permission.isEmpty() || sender.hasPermission(permission)) {
            return true;
        }
        sender.sendMessage("\u00a7cI'm sorry, but you do not have permission to perform this command.");
        return false;
    }
}
