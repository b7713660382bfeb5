// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
