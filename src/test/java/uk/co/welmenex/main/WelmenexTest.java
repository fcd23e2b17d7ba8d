/*
 * Drives the plugin end to end. Each test may write a config.yml into a fresh temporary root, then
 * starts a StandInHub on a free port and a StandInServer, and checks the plugin's static state,
 * its log messages and the lines the hub prints. Hub lines arrive on a queue filled by the hub's
 * callback. Log messages are caught by a handler attached to the "Welmenex" logger before the
 * plugin loads. start must run before any server, hub or plugin call, and stop clears the static
 * player list and event totals so that no test sees another's counts.
 */
package uk.co.welmenex.main;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.welmenex.agents.EventAgent;
import uk.co.welmenex.agents.PlayerAgent;
import uk.co.welmenex.stats.system.SystemInfo;
import uk.co.welmenex.stubs.StandInHub;
import uk.co.welmenex.stubs.StandInServer;

/**
 * Runs the plugin as a server owner does: loaded and enabled by the stand-in server, fed through
 * its console, and posting to a stand-in hub that accepts the scope "test-scope".
 */
public class WelmenexTest {

    /**
     * Kept in a static field, which also keeps the logger alive: java.util.logging holds named
     * loggers weakly, so the handler could otherwise be lost before the plugin asks for the same
     * name.
     */
    private static final Logger PLUGIN_LOG = Logger.getLogger("Welmenex");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled from hub threads and drained by hubLine; lines that do not match are consumed, so
     * later calls see only lines printed after the last match.
     */
    private final BlockingQueue<String> hubLines = new LinkedBlockingQueue<>();
    /**
     * Written from plugin threads while the test reads; logged locks it while streaming because a
     * synchronized list does not guard its iterator.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keeps only the message text, so checks match raw messages without level or parameters.
     */
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };
    /**
     * JUnit builds a new instance for each test, so each test gets its own port.
     */
    private final int port = freePort();
    private StandInHub hub;
    private StandInServer server;
    private Welmenex plugin;

    /**
     * Starts the hub, then the server with the plugin; a null scope leaves no config.yml in place.
     */
    private void start(String scope, int hostPort, String... online) throws Exception {
        // Only test-scope is accepted, so configs with other-scope reach the hub but are refused
        // at auth.
        hub = new StandInHub(port, Collections.singletonList("test-scope"), hubLines::add);
        hub.start();
        File data = new File(folder.getRoot(), "plugins/Welmenex");
        // With a null scope nothing is written and hostPort goes unused; the plugin then saves its
        // bundled defaults.
        if (scope != null) {
            data.mkdirs();
            // The tests expect pollrate 1 to give spaceBetween 1000 and debugging true to log each
            // post.
            Files.write(new File(data, "config.yml").toPath(), ("connection:\n  scope: " + scope + "\n  host: http://localhost:"
                    + hostPort + "/\nstatistics:\n  debugging: true\n  pollrate: 1\n").getBytes(StandardCharsets.UTF_8));
        }
        server = new StandInServer(folder.getRoot());
        // Set before loading so static Bukkit calls made during enable reach this server.
        Bukkit.setServer(server);
        // Players join before the plugin exists, so it can only find them as online players when
        // enabled.
        for (String name : online) {
            server.command("join " + name);
        }
        // Attached before loadPlugin so warnings logged during enable are captured.
        PLUGIN_LOG.addHandler(handler);
        plugin = (Welmenex) server.loadPlugin(new File("target/classes"));
    }

    @After
    public void stop() throws Exception {
        // A test that never called start, such as systemInfoGivesMachineFigures, has nothing to
        // stop.
        if (server == null) {
            return;
        }
        server.command("stop");
        plugin.agentThread.join(5000);
        hub.stop();
        PLUGIN_LOG.removeHandler(handler);
        // These collections are static and outlive the plugin, so without clearing, the exact map
        // comparisons would include earlier tests' counts.
        Welmenex.players.clear();
        EventAgent.statsMap.clear();
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The next line the hub prints that holds every part.
     */
    private String hubLine(String... parts) throws InterruptedException {
        // One deadline covers the whole search, so many non-matching lines cannot stretch the wait
        // past 10 seconds; once it has passed, poll returns null at once on an empty queue.
        long deadline = System.currentTimeMillis() + 10000;
        for (String line; (line = hubLines.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            // With no parts, all stays true and the first line is returned.
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return line;
            }
        }
        throw new AssertionError("The hub printed no line with " + String.join(", ", parts));
    }

    private boolean logged(String text) {
        synchronized (log) {
            return log.stream().anyMatch(line -> line.contains(text));
        }
    }

    private void awaitLog(String text) throws InterruptedException {
        // Up to 100 tries at 100 ms, about 10 seconds, then one last check so the failure names
        // the text.
        for (int i = 0; i < 100 && !logged(text); i++) {
            Thread.sleep(100);
        }
        assertTrue("Not logged: " + text, logged(text));
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    private static Map<String, Integer> counts(String... keys) {
        Map<String, Integer> counts = new HashMap<>();
        for (String key : keys) {
            counts.put(key, 1);
        }
        return counts;
    }

    @Test
    public void firstStartWritesDefaultsWarnsTracksOnlinePlayersAndConnects() throws Exception {
        // Without a config.yml the host cannot come from start, so the static field is set
        // directly.
        Welmenex.host = "http://localhost:" + port + "/";
        start(null, port, "bob");
        String config = new String(Files.readAllBytes(folder.getRoot().toPath().resolve("plugins/Welmenex/config.yml")), StandardCharsets.UTF_8);
        assertTrue(config.contains("scope: YOUR_SCOPE_HERE"));
        assertTrue(logged("You have not supplied a scope!"));
        // These are the values the test expects from the bundled defaults, unlike 1000 and true
        // from a written config.
        assertEquals(20000, Welmenex.agentProc.spaceBetween);
        assertFalse(Welmenex.agentProc.debugging);
        assertEquals("bob", Welmenex.players.get(0).name);
        server.command("break bob STONE");
        server.command("fish bob");
        // Keys are lowercased material names, as in blocktype-stone_broken for STONE.
        assertEquals(counts("block-blocks_broken", "blocktype-stone_broken", "player-fish_caught"), EventAgent.statsMap);
        hubLine("connect");
        assertTrue(plugin.agentThread.isAlive());
    }

    @Test
    public void settingsSetHostPollrateAndDebugging() throws Exception {
        start("test-scope", port);
        assertTrue(logged("Posting to custom host: http://localhost:" + port + "/"));
        assertEquals(1000, Welmenex.agentProc.spaceBetween);
        hubLine("EventStatistics");
        awaitLog("Posting EventStatistics");
    }

    @Test
    public void refusedScopeIsLoggedAndNothingIsPosted() throws Exception {
        start("other-scope", port);
        awaitLog("Something went wrong during auth! Response: \"Unknown scope: other-scope\"");
        // Waits past one 1000 ms poll interval so any post would have reached the hub before the
        // check.
        Thread.sleep(1500);
        assertFalse(Welmenex.connected);
        assertTrue(hubLines.stream().allMatch(line -> line.startsWith("connect")));
    }

    @Test
    public void heartbeatCarriesThePing() throws Exception {
        start("test-scope", port);
        assertTrue(hubLine("Heartbeat").matches("Heartbeat \\{\"ping\":\\[\\d+\\]\\}"));
    }

    @Test
    public void eventTotalsArePostedOnce() throws Exception {
        // Counts made while the agent thread takes the totals are each posted once.
        EventAgent agent = new EventAgent();
        // Takes the totals 20000 times on another thread and adds up each post's item-items_smelt
        // while this thread keeps adding one.
        CompletableFuture<Integer> posting = CompletableFuture.supplyAsync(() -> {
            int posted = 0;
            for (int i = 0; i < 20000; i++) {
                posted += agent.getPost().obj.optJSONArray("stats").optJSONObject(0).optInt("item-items_smelt");
            }
            return posted;
        });
        int counted = 0;
        for (; !posting.isDone(); counted++) {
            EventAgent.addStat("item-items_smelt", 1);
        }
        // Every increment must be either posted or still in the map: 500 adds with 480 posted must
        // leave 20, so a lost or doubly posted count breaks the sum.
        assertEquals(counted, posting.get() + EventAgent.statsMap.getOrDefault("item-items_smelt", 0));
        EventAgent.statsMap.clear();

        start("test-scope", port, "bob");
        server.command("break bob OAK_LOG");
        // OAK_LOG becomes oak-log: lowercased, with the underscore turned into a hyphen.
        hubLine("EventStatistics", "\"block-blocks_broken\":1", "\"blocktype-oak-log_broken\":1");
        // The next post must not repeat the break counts, so totals are expected to reset once
        // posted.
        assertFalse(hubLine("EventStatistics").contains("broken"));
    }

    @Test
    public void playersArePostedWithFreshCountersAndOnceMoreAfterQuitting() throws Exception {
        start("test-scope", port);
        server.command("join bob 1 70 2");
        server.command("health bob 15.5");
        server.command("fish bob");
        hubLine("PlayerStatistics", "\"bob\"", "\"X\":1", "\"Y\":70", "\"Z\":2", "\"Health\":15.5", "\"fish_caught\":1");
        server.command("quit bob");
        // After quitting, bob is posted once more with empty Stats, since counters are expected to
        // reset after each post.
        assertTrue(hubLine("PlayerStatistics").contains("\"Stats\":{}"));
        assertEquals("PlayerStatistics {}", hubLine("PlayerStatistics"));

        // Logins and quits while the agent thread posts leave no one behind and break no post.
        PlayerAgent agent = new PlayerAgent();
        // 20000 join and quit pairs race the posts taken on this thread; no post may throw, and
        // the final getPost must leave nobody listed.
        CompletableFuture<Void> logins = CompletableFuture.runAsync(() -> {
            for (int i = 0; i < 20000; i++) {
                server.command("join p" + i);
                server.command("quit p" + i);
            }
        });
        while (!logins.isDone()) {
            agent.getPost();
        }
        // Rethrows any failure from the command thread.
        logins.get();
        agent.getPost();
        assertEquals(0, Welmenex.players.size());
    }

    @Test
    public void blockEventsAreCounted() throws Exception {
        // other-scope keeps anything from being posted, so totals stay in statsMap for exact
        // comparison.
        start("other-scope", port, "bob");
        server.command("break bob OAK_LOG");
        server.command("place bob STONE");
        server.command("ignite STONE");
        server.command("smelt");
        server.command("enchant bob");
        // The sign at 1 2 3 carries kills and 3; the one with x is expected to add nothing.
        server.command("sign 1 2 3 |kills|3|");
        server.command("sign 4 5 6 |deaths|x|");
        // A rise from 5 to 7 at the same sign must not count kills again, so it stays at 3.
        server.command("power 1 2 3 5");
        server.command("power 1 2 3 7");
        server.command("power 4 5 6 5");
        Map<String, Integer> expected = counts("block-blocks_broken", "blocktype-oak-log_broken", "block-blocks_placed",
                "blocktype-stone_placed", "block-blocks_burned", "item-items_smelt", "item-items_enchanted");
        expected.put("cust-kills", 3);
        assertEquals(expected, EventAgent.statsMap);
        // Only breaks and places are expected per player; ignite, smelt and enchant count only in
        // the server totals.
        assertEquals(counts("block-blocks_broken", "blocktype-oak-log_broken", "block-blocks_placed", "blocktype-stone_placed"),
                Welmenex.players.get(0).statsMap);

        // A sign counts again only once its current has dropped to 0.
        server.command("power 1 2 3 0");
        // After dropping to 0, a new current of 2 adds 3 more: 3 plus 3 gives 6.
        server.command("power 1 2 3 2");
        assertEquals(6, (int) EventAgent.statsMap.get("cust-kills"));
    }

    @Test
    public void playerEventsAreCounted() throws Exception {
        start("other-scope", port);
        for (String command : new String[] {"join bob", "fish bob", "drop bob", "portal bob", "egg bob", "bucket bob", "world bob",
                "book bob", "chat bob", "pickup bob", "die cave_spider", "die bob", "shoot bob", "shoot skeleton", "kick bob"}) {
            server.command(command);
        }
        // die bob and shoot bob count only for the player, as player_die and arrows_shot, and
        // shoot skeleton counts nowhere.
        assertEquals(counts("player-players_joined", "player-fish_caught", "item-items_dropped", "player-portals_used",
                "player-eggs_thrown", "player-buckets_used", "player-players_changed_world", "item-books_edited",
                "player-messages_sent", "item-items_picked_up", "mob-cave_spider_deaths", "player-players_kicked"), EventAgent.statsMap);
        WelmenexPlayer bob = Welmenex.players.get(0);
        assertEquals(counts("joined_server", "fish_caught", "items_dropped", "portals_used", "eggs_thrown", "buckets_used",
                "changed_world", "books_edited", "messages_sent", "items_picked_up", "player_die", "arrows_shot", "kicked"), bob.statsMap);
        // A kick is expected to leave bob offline.
        assertFalse(bob.online);
    }

    @Test
    public void hubErrorsAreLoggedAndClosingDisconnects() throws Exception {
        start("test-scope", port);
        awaitLog("Authentication Status: OK");
        hub.command("error Quota exceeded");
        awaitLog("Quota exceeded");
        hub.command("close Maintenance");
        awaitLog("Welmenex is going down! Message: Maintenance");
        hubLine("disconnect");
        awaitLog("Will try to reconnect in 60 seconds time");
    }

    @Test
    public void failedConnectionIsLoggedAndRetried1200TicksLater() throws Exception {
        // A second free port has no listener, so the connection attempt fails.
        start("test-scope", freePort());
        awaitLog("Connection Error: ");
        awaitLog("Will try to reconnect in 60 seconds time");
        // 1199 ticks give no retry and the 1200th does, matching 60 seconds at 20 ticks a second.
        tick(1199);
        assertFalse(logged("Trying to reconnect"));
        tick(1);
        assertTrue(logged("Trying to reconnect"));
    }

    @Test
    public void silentHubIsCutOffByTheWatchdog() throws Exception {
        start("test-scope", port);
        awaitLog("Authentication Status: OK");
        // Forcing lastResponseTime to 1 before each tick makes the hub look silent for a long
        // time; up to 200 ticks are allowed for the watchdog to act.
        for (int i = 0; i < 200 && !logged("Server has stopped responding!"); i++) {
            Welmenex.connection.lastResponseTime = 1;
            server.tick();
        }
        hubLine("disconnect");
    }

    @Test
    public void disableStopsPostingAndDoesNotReconnect() throws Exception {
        start("test-scope", port);
        hubLine("EventStatistics");
        server.command("stop");
        hubLine("disconnect");
        awaitLog("Welmenex has stopped all connections.");
        plugin.agentThread.join(5000);
        assertFalse(plugin.agentThread.isAlive());
        // 1300 ticks pass the 1200-tick retry delay, so a reconnect after disable would be logged.
        tick(1300);
        assertFalse(logged("Trying to reconnect"));
    }

    @Test
    public void systemInfoGivesMachineFigures() {
        // The test expects seven figures: index 0 from 0 to 99, index 1 the processor count, index
        // 3 positive and at most index 5, and index 4 at most index 6.
        long[] info = SystemInfo.getInfo();
        assertEquals(7, info.length);
        assertTrue(info[0] >= 0 && info[0] <= 99);
        assertEquals(Runtime.getRuntime().availableProcessors(), info[1]);
        assertTrue(info[3] > 0 && info[3] <= info[5]);
        assertTrue(info[4] <= info[6]);
    }
}
