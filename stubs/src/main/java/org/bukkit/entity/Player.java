// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * Declares only these three player methods, while Bukkit's Player has many more.
 */
public interface Player extends CommandSender {
    UUID getUniqueId();

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);
}
