// Stand-in for Bukkit's Server, with its PluginManager and ServicesManager folded in: the state a
// plug-in reaches through getServer(). standin.StandInServer fills it and runs the server thread.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    protected final List<Listener> listeners = new ArrayList<>();

    protected final Map<String, Object> plugins = new HashMap<>();

    protected final Map<Class<?>, Object> services = new HashMap<>();

    protected final ExecutorService thread = Executors.newSingleThreadExecutor();

    public Server getPluginManager() {
        return this;
    }

    public Server getServicesManager() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public Object getPlugin(String name) {
        return plugins.get(name);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }

    /**
     * Queues the task on the server thread.
     */
    public void runTask(Runnable task) {
        thread.execute(task);
    }
}
