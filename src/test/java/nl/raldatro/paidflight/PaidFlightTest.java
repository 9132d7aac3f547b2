/*
 * Tests the PaidFlight plug-in by loading it into StandInServer under a temporary root, sending
 * console lines that join players and run commands, and checking the printed text, balances,
 * flight flags and the plug-in's map of flying players. Each test calls start first. run then
 * sends lines and returns only what they printed. buy sets up a paid block and backdates it, and
 * the check task runs through server.sync.
 */
package nl.raldatro.paidflight;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import nl.raldatro.paidflight.Models.FlyingPlayer;
import nl.raldatro.paidflight.Tasks.CheckFlyingPlayersTask;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in as the stand-in server does. The cron of CONFIG never fires, so the tests run
 * the check themselves.
 */
class PaidFlightTest {

    /**
     * One block costs 10 and lasts 600 seconds, which the timing tests build on; for example, buy
     * with 570 seconds leaves 30.
     */
    static final String CONFIG = "flyCostsPerBlock: 10\nflyBlockInMinutes: 10\nflyCheckCronExpression: 0 0 31 2 *\n";

    /**
     * JUnit gives each test a fresh folder, so no config or data folder carries over between
     * tests.
     */
    @TempDir
    File root;

    /**
     * Collects every line the server prints, from player messages prefixed with their name to
     * flight-flag changes, across all start calls of one test.
     */
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    StandInServer server;

    Main plugin;

    /**
     * Writes config.yml unless it is null, then enables the plug-in.
     */
    void start(String config) throws Exception {
        // The server gives the plug-in plugins/NAME under root as its data folder, so this path
        // holds only if plugin.yml names it PaidFlight.
        Path file = root.toPath().resolve("plugins/PaidFlight/config.yml");
        // With null, a file already there stays as it is; with no file, the plug-in must write its
        // own default.
        if (config != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        // The constructor enables the plug-in and waits for it, so the config is read before start
        // returns.
        server = new StandInServer(getClass().getClassLoader(), root, new PrintStream(out, true, UTF_8));
        plugin = (Main) server.plugin;
    }

    /**
     * console waits for the server thread, so the returned text holds all output of these lines;
     * the reset drops earlier output.
     */
    String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            server.console(line);
        }
        return out.toString(UTF_8);
    }

    /**
     * A rejoin puts a new Player object in the map, so look the player up after each join rather
     * than keeping one.
     */
    Player player(String name) {
        return server.players.get(name);
    }

    double balance(String name) {
        return Main.economy.getBalance(player(name));
    }

    FlyingPlayer flight(String name) {
        // The key is the UUID, which is the same for each join of a name; the result is null once
        // a flight has ended or when none was bought.
        return plugin.getFlyingPlayerHashMap().get(player(name).getUniqueId());
    }

    /**
     * Buys a block for a new player and moves its start the given seconds back.
     */
    void buy(String name, long secondsAgo) throws Exception {
        run("join " + name + " 100 paidflight.use", name + " /f");
        // Start times are in epoch seconds; with 430 seconds ago, 170 of the 600 are left.
        flight(name).setStartTime(System.currentTimeMillis() / 1000 - secondsAgo);
    }

    long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().contains("::timer")).count();
    }

    @Test
    void enableWritesTheDefaultConfigAndKeepsAnEditedOne() throws Exception {
        start(null);
        Path file = root.toPath().resolve("plugins/PaidFlight/config.yml");
        // The written default must match the config.yml on the classpath byte for byte.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8), Files.readString(file));
        // The second /f only reports the time, so a single 10 is charged: 100 becomes 90.
        assertTrue(run("join ann 100 paidflight.use", "ann /f", "ann /f").contains("You have 10 minutes left"));
        assertEquals(90, balance("ann"));

        Files.writeString(file, "flyCostsPerBlock: 20\nflyBlockInMinutes: 30\nflyCheckCronExpression: 0 0 31 2 *\n");
        // A new server on the same root reads the edited file, and ann joins again as a new player
        // with 100, paying 20.
        start(null);
        assertTrue(run("join ann 100 paidflight.use", "ann /f", "ann /f").contains("You have 30 minutes left"));
        assertEquals(80, balance("ann"));
        assertTrue(Files.readString(file).contains("flyBlockInMinutes: 30"));
        // onDisable must end exactly one thread whose name contains ::timer.
        long timers = timers();
        server.sync(plugin::onDisable);
        assertEquals(timers - 1, timers());
    }

    @Test
    void flyChargesOneBlockAndAllowsFlight() throws Exception {
        start(CONFIG);
        // ann pays exactly 10 and ends at 0; bob lacks the permission, cid has 9.5 of 10, and the
        // console is refused, so only ann gets an entry.
        String said = run("join ann 10 paidflight.use", "ann /f", "join bob 50", "bob /f", "join cid 9.5 paidflight.use", "cid /f", "console /f");
        assertTrue(said.contains("[ann] \u00a7aPaidFlight: \u00a77You can fly now!"));
        assertEquals(0, balance("ann"));
        assertTrue(player("ann").getAllowFlight());
        assertTrue(said.contains("[bob] \u00a7aPaidFlight: \u00a7cYou don't have the permission to use this command."));
        assertTrue(said.contains("[cid] \u00a7aPaidFlight: \u00a77You do not have enough money"));
        assertEquals(50, balance("bob"));
        assertEquals(9.5, balance("cid"));
        assertTrue(said.contains("[console] \u00a7aPaidFlight: \u00a7cOnly players can fly."));
        assertFalse(player("bob").getAllowFlight() || player("cid").getAllowFlight());
        assertEquals(1, plugin.getFlyingPlayerHashMap().size());
    }

    @Test
    void flyDuringABlockTellsTheMinutesLeft() throws Exception {
        start(CONFIG);
        buy("ann", 430);
        assertTrue(run("ann /f time").contains("[ann] \u00a7aPaidFlight: \u00a77You have 3 minutes left"));
        assertEquals(90, balance("ann"));
    }

    @Test
    void pfShowsTheHelp() throws Exception {
        start(CONFIG);
        // A balance of 0 is enough because help charges nothing.
        String said = run("join ann 0 paidflight.use", "ann /pf", "join bob 0", "bob /pf");
        assertTrue(said.contains("[ann] \u00a77/f time - Get the remaining amount of time\n[ann] \u00a77/pf - Show this screen"));
        assertTrue(said.contains("[bob] \u00a7aPaidFlight: \u00a7cYou don't have the permission"));
        assertFalse(said.contains("[bob] \u00a77"));
    }

    @Test
    void joinMatchesTheFlagToThePaidFlights() throws Exception {
        start(CONFIG);
        buy("ann", 0);
        // With her block still running, the rejoin must set the flag back to true.
        player("ann").setAllowFlight(false);
        // 601 seconds is past the 600-second block, so the join turns cid's flag off and drops the
        // entry.
        buy("cid", 601);
        buy("dan", 0);
        // dan has no line, so his join leaves the flag alone; bob has no paid flight and loses his
        // flag.
        assertEquals("[ann] allow flight: true\n[bob] allow flight: false\n[cid] allow flight: false\n",
                run("join ann", "join bob 0 fly", "join cid", "join dan"));
        assertEquals(null, flight("cid"));
        assertTrue(player("dan").getAllowFlight());
        // A start of 0 puts the block long past, so the check ends it.
        flight("dan").setStartTime(0L);
        server.sync(new CheckFlyingPlayersTask(plugin));
        assertFalse(player("dan").getAllowFlight());
    }

    @Test
    void checkWarnsAndEndsFlights() throws Exception {
        start(CONFIG);
        // Seconds left: ann 270, bob 30, cid and dan none, eve 480, which is too many for a
        // warning.
        buy("ann", 330);
        buy("bob", 570);
        buy("cid", 630);
        buy("dan", 690);
        buy("eve", 120);
        out.reset();
        server.sync(new CheckFlyingPlayersTask(plugin));
        String said = out.toString(UTF_8);
        assertTrue(said.contains("[ann] \u00a7aPaidFlight: \u00a7aYou have 5 minutes left to fly!"));
        assertTrue(said.contains("[bob] \u00a7aPaidFlight: \u00a7cYou have 1 minute left to fly!"));
        for (String name : new String[] {"cid", "dan"}) {
            assertTrue(said.contains("[" + name + "] \u00a7aPaidFlight: \u00a7cYou have no time left to fly!\n[" + name + "] allow flight: false"));
            assertEquals(null, flight(name));
        }
        assertFalse(said.contains("[eve]"));
        // ann, bob and eve are left.
        assertEquals(3, plugin.getFlyingPlayerHashMap().size());
    }
}
