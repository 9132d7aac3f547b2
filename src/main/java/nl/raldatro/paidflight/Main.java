/*
 * Plugin entry point that loads settings from config.yml and owns the in-memory map of paid
 * flights keyed by player UUID. It registers the two command executors and the join listener,
 * binds the economy from Vault, and starts a cron scheduler that periodically runs the flight
 * check. Commands, listener and task all reach shared state through this instance. The economy is
 * static, so commands use it as Main.economy.
 */
package nl.raldatro.paidflight;

import it.sauronsoftware.cron4j.Scheduler;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import nl.raldatro.paidflight.Commands.FlyCommand;
import nl.raldatro.paidflight.Commands.PaidFlightCommand;
import nl.raldatro.paidflight.Listeners.PlayerJoinListener;
import nl.raldatro.paidflight.Models.FlyingPlayer;
import nl.raldatro.paidflight.Tasks.CheckFlyingPlayersTask;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * These initial values only hold until onEnable replaces them through setConfigValues.
     */
    protected Integer flyCostsPerBlock = 10;

    protected Integer flyBlockInMinutes = 10;

    /**
     * In standard five-field cron syntax this pattern fires every minute.
     */
    protected String flyCheckCronExpression = "* * * * *";

    protected HashMap<UUID, FlyingPlayer> flyingPlayerHashMap;

    public static FileConfiguration config;

    public static Economy economy;

    protected Scheduler scheduler;

    @Override
    public void onEnable() {
        // Order matters here: the file must exist before getConfig reads it, and the static config
        // must be set before setConfigValues reads from it.
        createConfig();
        config = getConfig();
        setConfigValues();

        // The map lives only in memory and is created fresh on each enable, so recorded flights do
        // not survive a restart.
        flyingPlayerHashMap = new HashMap<>();

        getCommand("f").setExecutor(new FlyCommand(this));
        getCommand("pf").setExecutor(new PaidFlightCommand(this));

        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);

        // The economy is filled only when both Vault and an Economy provider are registered;
        // otherwise it stays null.
        economy = null;
        setupEconomy();

        // The cron job only hands the check over to the server thread.
        scheduler = new Scheduler();
        scheduler.schedule(flyCheckCronExpression, () -> new CheckFlyingPlayersTask(this).runTask(this));
        scheduler.start();
    }

    @Override
    public void onDisable() {
        // Stopping the scheduler ends the cron thread, so no further checks are queued after
        // disable.
        scheduler.stop();
    }

    public HashMap<UUID, FlyingPlayer> getFlyingPlayerHashMap() {
        return flyingPlayerHashMap;
    }

    public void removeFromFlyingPlayerHashMap(UUID uuid) {
        this.flyingPlayerHashMap.remove(uuid);
    }

    public void addToFlyingPlayerHashMap(FlyingPlayer flyingPlayer) {
        this.flyingPlayerHashMap.put(flyingPlayer.getPlayer().getUniqueId(), flyingPlayer);
    }

    public Integer getFlyBlockInMinutes() {
        return flyBlockInMinutes;
    }

    public Integer getFlyCostsPerBlock() {
        return flyCostsPerBlock;
    }

    /**
     * Returns false when the Vault plugin is absent or no Economy service is registered.
     */
    protected Boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }

    protected void createConfig() {
        // mkdirs also creates any missing parent folders before config.yml is written.
        if(!getDataFolder().exists()){
            getDataFolder().mkdirs();
        }

        File file = new File(getDataFolder(), "config.yml");

        if (!file.exists()) {
            getLogger().info("Config file not found, creating!");
            saveDefaultConfig();
        }
    }

    protected void setConfigValues() {
        this.flyCostsPerBlock = config.getInt("flyCostsPerBlock");
        this.flyBlockInMinutes = config.getInt("flyBlockInMinutes");
        this.flyCheckCronExpression = config.getString("flyCheckCronExpression");
    }

}
