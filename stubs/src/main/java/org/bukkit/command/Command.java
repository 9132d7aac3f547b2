// Stand-in for Bukkit's Command: a command of plugin.yml and the executor the plug-in sets.
package org.bukkit.command;

public class Command {

    protected CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
