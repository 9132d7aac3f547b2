/*
 * Prints a fixed help list to any sender holding the use permission. The console is included,
 * since no player check is made here.
 */
package nl.raldatro.paidflight.Commands;

import nl.raldatro.paidflight.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class PaidFlightCommand implements CommandExecutor {

    protected Main plugin;

    public PaidFlightCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {

        if (!commandSender.hasPermission("paidflight.use")) {
            commandSender.sendMessage(ChatColor.GREEN + "PaidFlight: " + ChatColor.RED + "You don't have the permission to use this command.");
            return true;
        }

        commandSender.sendMessage(ChatColor.GRAY + "The following commands are available:");
        commandSender.sendMessage(ChatColor.GRAY + "/f - Start flying");
        commandSender.sendMessage(ChatColor.GRAY + "/f time - Get the remaining amount of time");
        commandSender.sendMessage(ChatColor.GRAY + "/pf - Show this screen");

        // Both paths return true, so Bukkit never adds the usage text from the plugin description.
        return true;
    }

}
