/*
 * Runs on the server thread each time the cron scheduler fires and walks every recorded flight. It
 * warns players at five minutes and at one minute left. Once no whole minute remains, it revokes
 * flight and drops the entry. The warnings match only exact values of minutesLeft, so each depends
 * on a check landing within that minute.
 */
package nl.raldatro.paidflight.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import nl.raldatro.paidflight.Main;
import nl.raldatro.paidflight.Models.FlyingPlayer;

import org.bukkit.ChatColor;
import org.bukkit.scheduler.BukkitRunnable;

public class CheckFlyingPlayersTask extends BukkitRunnable {

    protected Main plugin;

    public CheckFlyingPlayersTask (Main plugin) {
        this.plugin = plugin;
    }

    public void run() {
        HashMap<UUID, FlyingPlayer> playerHashMap = plugin.getFlyingPlayerHashMap();

        // Iterate over a copy, expired players are removed from the map in the loop.
        for(UUID uuid : new ArrayList<>(playerHashMap.keySet())) {
            FlyingPlayer flyingPlayer = playerHashMap.get(uuid);

            long minutesLeft = calculateMinutesLeft(flyingPlayer);

            if(minutesLeft == 5) {
                flyingPlayer.getPlayer().sendMessage(ChatColor.GREEN + "PaidFlight: " + ChatColor.GREEN + "You have 5 minutes left to fly!");
            }

            if(minutesLeft == 1) {
                flyingPlayer.getPlayer().sendMessage(ChatColor.GREEN + "PaidFlight: " + ChatColor.RED + "You have 1 minute left to fly!");
            }

            // Using <= also covers negative values, for example when checks were delayed past the
            // end of the block.
            if(minutesLeft <= 0) {
                flyingPlayer.getPlayer().sendMessage(ChatColor.GREEN + "PaidFlight: " + ChatColor.RED + "You have no time left to fly!");
                flyingPlayer.getPlayer().setAllowFlight(false);
                // The entry is removed under the player's UUID, the same key
                // addToFlyingPlayerHashMap used.
                this.plugin.removeFromFlyingPlayerHashMap(flyingPlayer.getPlayer().getUniqueId());
            }
        }
    }

    protected long calculateMinutesLeft(FlyingPlayer flyingPlayer) {
        // Only whole elapsed minutes count. For a 10-minute block, 545 s gives 545/60 = 9, which
        // leaves 1 and triggers the warning. At 600 s it gives 10, which leaves 0, and flight is
        // revoked.
        return this.plugin.getFlyBlockInMinutes() - Math.round(flyingPlayer.getElapsedSeconds() / 60);
    }

}
