// Stand-in for Bukkit's BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    /**
     * Hands this runnable to the server thread.
     */
    public void runTask(JavaPlugin plugin) {
        plugin.getServer().runTask(this);
    }
}
