package nl.raldatro.paidflight.Listeners;

import java.util.Date;

import nl.raldatro.paidflight.Main;
import nl.raldatro.paidflight.Models.FlyingPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * On join, this sets the allow-flight flag to match the map of paid flights.
 */
public class PlayerJoinListener implements Listener {

    protected Main plugin;

    public PlayerJoinListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {

        Player player = event.getPlayer();
        boolean allowedToFlight = player.getAllowFlight();
        boolean isInList = this.plugin.getFlyingPlayerHashMap().containsKey(player.getUniqueId());
        // Checking expiry removes an expired entry from the map, so isInList must be read before
        // this call.
        boolean isExpired = playerExpiredFlight(player);

        // Allowed, in the list, not expired.
        if (allowedToFlight && isInList && !isExpired) {
            return;
        }

        // Not allowed but in the list and not expired.
        if (!allowedToFlight && isInList && !isExpired) {
            player.setAllowFlight(true);
        }

        // Allowed, not in the list.
        if (allowedToFlight && !isInList) {
            player.setAllowFlight(false);
        }

        // Allowed, in the list but expired
        if (allowedToFlight && isInList && isExpired) {
            player.setAllowFlight(false);
        }
    }

    /**
     * Returns true when there is no entry. An entry older than the block is removed here, a live one
     * takes the joined player. For example, a 10-minute block is still valid at 600 s and expired at
     * 601 s.
     */
    protected boolean playerExpiredFlight(Player player) {
        FlyingPlayer flyingPlayer = this.plugin.getFlyingPlayerHashMap().get(player.getUniqueId());

        if(flyingPlayer == null) {
            return true;
        }

        long currentTimeStamp = new Date().getTime() / 1000;
        long difference = currentTimeStamp - flyingPlayer.getStartTime();

        if (difference > (this.plugin.getFlyBlockInMinutes() * 60)) {
            this.plugin.removeFromFlyingPlayerHashMap(player.getUniqueId());
            return true;
        }

        flyingPlayer.setPlayer(player);
        return false;
    }

}
