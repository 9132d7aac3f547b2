/*
 * Holds one paid flight: the player it belongs to and the start time in whole Unix seconds, from
 * which elapsed time is computed when asked.
 */
package nl.raldatro.paidflight.Models;

import java.util.Date;

import org.bukkit.entity.Player;

public class FlyingPlayer {

    protected Player player;

    protected Long startTime;

    public FlyingPlayer(Player player, Long startTime) {
        this.player = player;
        this.startTime = startTime;
    }

    public FlyingPlayer(Player player) {
        this.player = player;
        // Dividing epoch milliseconds by 1000 truncates to seconds, the unit getElapsedSeconds and
        // the join check compare against.
        this.startTime = new Date().getTime() / 1000;
    }

    // Seconds passed since the flight started.
    public long getElapsedSeconds() {
        long currentTime = new Date().getTime() / 1000;
        return currentTime - this.startTime;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * The join listener swaps in the rejoined player's object here.
     */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
