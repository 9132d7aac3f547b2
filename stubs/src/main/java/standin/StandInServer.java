// Stand-in server, not a Minecraft server: it loads a plug-in as a Bukkit server does, holds its
// players and a Vault economy in memory, and runs console lines and tasks on one server thread.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer extends Server {

    public final Map<String, Player> players = new HashMap<>();

    public final JavaPlugin plugin;

    protected final Map<String, Command> commands = new HashMap<>();

    protected final Map<UUID, Double> balances = new HashMap<>();

    protected final PrintStream out;

    /**
     * The console: it may run every command.
     */
    protected final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /**
     * Reads plugin.yml through the loader and enables its main class, with the data folder
     * plugins/NAME under root.
     */
    public StandInServer(ClassLoader loader, File root, PrintStream out) throws Exception {
        this.out = out;
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        for (Object label : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) label, new Command());
        }
        Economy economy = new Economy() {
            public double getBalance(Player player) {
                return balances.get(player.getUniqueId());
            }

            public void withdrawPlayer(Player player, double amount) {
                balances.merge(player.getUniqueId(), -amount, Double::sum);
            }
        };
        plugins.put("Vault", economy);
        services.put(Economy.class, economy);
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + name), commands);
        plugins.put(name, plugin);
        // onEnable runs on the server thread, and this constructor waits until it is done.
        sync(plugin::onEnable);
        out.println(name + " enabled");
    }

    public static void main(String[] args) throws Exception {
        URL jar = new File(args[0]).toURI().toURL();
        StandInServer server = new StandInServer(new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader()), new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.sync(server.plugin::onDisable);
        System.exit(0);
    }

    /**
     * Runs the task on the server thread and waits for it.
     */
    public void sync(Runnable task) throws Exception {
        thread.submit(task).get();
    }

    /**
     * Runs one console line on the server thread: a join or a command of a player or the console.
     */
    public void console(String line) throws Exception {
        sync(() -> {
            try {
                handle(line.trim().split("\\s+"));
            } catch (Exception e) {
                out.println("Error: " + e);
            }
        });
    }

    protected void handle(String[] words) throws Exception {
        CommandSender sender = words[0].equals("console") ? console : players.get(words[0]);
        if (words[0].equals("join") && words.length > 1) {
            join(words);
        } else if (words.length < 2 || !words[1].startsWith("/")) {
            out.println("Unknown line");
        } else if (sender == null) {
            out.println("Unknown player: " + words[0]);
        } else {
            String label = words[1].substring(1);
            Command command = commands.get(label);
            if (command == null || command.getExecutor() == null) {
                out.println("Unknown command: /" + label);
            } else {
                command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 2, words.length));
            }
        }
    }

    /**
     * join NAME BALANCE [fly] [PERMISSION...]: a new name is created as given, a known one comes back as it was,
     * in a new Player object as on a Bukkit server.
     */
    protected void join(String[] words) throws Exception {
        Player player = players.get(words[1]);
        if (player == null) {
            double balance = Double.parseDouble(words[2]);
            boolean fly = words.length > 3 && words[3].equals("fly");
            player = new StandInPlayer(words[1], fly, List.of(Arrays.copyOfRange(words, fly ? 4 : 3, words.length)));
            balances.put(player.getUniqueId(), balance);
        } else {
            StandInPlayer old = (StandInPlayer) player;
            player = new StandInPlayer(old.name, old.allowFlight, old.permissions);
        }
        players.put(words[1], player);
        PlayerJoinEvent event = new PlayerJoinEvent(player);
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Handlers run in the order getMethods returns them; Bukkit orders them by
                // priority and also finds non-public handlers.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    protected class StandInPlayer implements Player {

        protected final String name;

        protected final List<String> permissions;

        protected boolean allowFlight;

        StandInPlayer(String name, boolean allowFlight, List<String> permissions) {
            this.name = name;
            this.allowFlight = allowFlight;
            this.permissions = permissions;
        }

        public UUID getUniqueId() {
            // Hashes the bare name; Bukkit uses the account's UUID, or in offline mode hashes
            // "OfflinePlayer:" plus the name.
            return UUID.nameUUIDFromBytes(name.getBytes());
        }

        public boolean getAllowFlight() {
            return allowFlight;
        }

        public void setAllowFlight(boolean flight) {
            allowFlight = flight;
            // Prints each change, which Bukkit does not; the tests read these lines.
            out.println("[" + name + "] allow flight: " + flight);
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        public boolean hasPermission(String permission) {
            // Only the listed permissions count; Bukkit also grants them to operators and by the
            // defaults of plugin.yml.
            return permissions.contains(permission);
        }
    }
}
