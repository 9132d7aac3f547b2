/*
 * Handles the fly command for players with the use permission. If the player already holds a paid
 * block, it reports how many minutes remain. Otherwise it charges one block's cost through the
 * shared economy and records a FlyingPlayer in the plugin's map. The join listener and the
 * periodic check task later read that map to revoke flight.
 */
package nl.raldatro.paidflight.Commands;

import java.util.HashMap;
import java.util.UUID;

import nl.raldatro.paidflight.Main;
import nl.raldatro.paidflight.Models.FlyingPlayer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FlyCommand implements CommandExecutor {

    protected Main plugin;

    public FlyCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {

        // The map is owned by the plugin and keyed by player UUID, so a lookup here sees the same
        // entries the check task removes.
        HashMap<UUID, FlyingPlayer> playerHashMap = this.plugin.getFlyingPlayerHashMap();
        // The console and command blocks are refused. Returning true stops Bukkit from printing
        // the command's usage text.
        if (!(commandSender instanceof Player)) {
            commandSender.sendMessage(ChatColor.GREEN + "PaidFlight: " + ChatColor.RED + "Only players can fly.");
            return true;
        }
        Player player = (Player) commandSender;

        if (!commandSender.hasPermission("paidflight.use")) {
            player.sendMessage(ChatColor.GREEN + "PaidFlight: " + ChatColor.RED + "You don't have the permission to use this command.");
            return true;
        }

        System.out.println("Length: " + args.length);

        // An existing entry means a block is still running, so no second charge is made.
        if (playerHashMap.containsKey(player.getUniqueId())) {
            FlyingPlayer flyingPlayer = playerHashMap.get(player.getUniqueId());
            // Integer division counts only whole elapsed minutes. For example, a 10-minute block
            // at 250 s gives 250/60 = 4, so the player is told 6 minutes are left.
            player.sendMessage(ChatColor.GREEN + "PaidFlight: " + ChatColor.GRAY + "You have " + (this.plugin.getFlyBlockInMinutes() - Math.round(flyingPlayer.getElapsedSeconds() / 60)) + " minutes left");
        } else {
            // The check is strictly less-than, so a balance exactly equal to the cost is enough.
            if(Main.economy.getBalance(player) < this.plugin.getFlyCostsPerBlock()) {
                player.sendMessage(ChatColor.GREEN + "PaidFlight: " + ChatColor.GRAY + "You do not have enough money");
                return true;
            }

            // The new entry is stamped with the current time in seconds, which starts the block.
            FlyingPlayer flyingPlayer = new FlyingPlayer(player);
            plugin.addToFlyingPlayerHashMap(flyingPlayer);
            Main.economy.withdrawPlayer(player, this.plugin.getFlyCostsPerBlock());
            player.setAllowFlight(true);
            player.sendMessage(ChatColor.GREEN + "PaidFlight: " + ChatColor.GRAY + "You can fly now!");
        }


        return true;
    }

}
