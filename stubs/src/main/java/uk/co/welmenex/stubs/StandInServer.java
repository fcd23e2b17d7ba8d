// Stand-in for a Bukkit server, which cannot be had here: it loads plugins/*.jar, hands events to
// their listeners, runs their tasks at 20 ticks a second, and its console stands in for the players
// and the world.
package uk.co.welmenex.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.player.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
    }

    private static final Logger LOGGER = Logger.getLogger("Server");
    private static final BlockState PLAIN = new BlockState() { };

    private final File folder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new TreeMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, Block> blocks = new HashMap<>();
    private final Map<String, Function<Player, Event>> playerEvents = new HashMap<>();
    private long currentTick;
    private int lastTaskId;
    private int lastEntityId;

    public StandInServer(File folder) {
        this.folder = folder;
        playerEvents.put("fish", PlayerFishEvent::new);
        playerEvents.put("drop", PlayerDropItemEvent::new);
        playerEvents.put("portal", PlayerPortalEvent::new);
        playerEvents.put("egg", PlayerEggThrowEvent::new);
        playerEvents.put("bucket", PlayerBucketEmptyEvent::new);
        playerEvents.put("world", PlayerChangedWorldEvent::new);
        playerEvents.put("book", PlayerEditBookEvent::new);
        playerEvents.put("chat", PlayerChatEvent::new);
        playerEvents.put("pickup", PlayerPickupItemEvent::new);
    }

    /**
     * Loads and enables every jar in plugins/.
     */
    public void loadPlugins() {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (int i = 0; jars != null && i < jars.length; i++) {
            loadPlugin(jars[i]);
        }
    }

    /**
     * Loads the plugin in a jar, or a folder of classes, through a class loader of its own, and
     * enables it.
     */
    public JavaPlugin loadPlugin(File source) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
            Map<?, ?> description;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                description = new Yaml().load(in);
            }
            String name = description.get("name").toString();
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main").toString(), true, loader).newInstance();
            plugin.init(name, new File(folder, "plugins/" + name), loader.findResource("config.yml"));
            plugins.add(plugin);
            LOGGER.info("Enabling " + name);
            // Each plugin is enabled as soon as it loads, in whatever order listFiles returns the
            // jars, and onLoad is never called; Bukkit instead loads every plugin and calls its
            // onLoad first, then enables them all in depend and softdepend order.
            plugin.onEnable();
            return plugin;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Could not load " + source, ex);
            return null;
        }
    }

    /**
     * Disables every plugin, then drops its listeners and tasks.
     */
    public synchronized void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            LOGGER.info("Disabling " + plugin.getName());
            try {
                plugin.onDisable();
            } catch (RuntimeException ex) {
                LOGGER.log(Level.SEVERE, "Error disabling " + plugin.getName(), ex);
            }
            listeners.values().removeIf(plugin::equals);
            tasks.values().removeIf(task -> task.plugin == plugin);
        }
        plugins.clear();
    }

    @Override
    public Player[] getOnlinePlayers() {
        return players.values().toArray(new Player[0]);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        listeners.put(listener, plugin);
    }

    /**
     * Hands the event to every registered @EventHandler method whose parameter takes it.
     */
    public synchronized void callEvent(Event event) {
        // Handlers run in registration order and, within a listener, in the order reflection lists
        // its methods, ignoring the priority and ignoreCancelled settings of @EventHandler, which
        // Bukkit honours. Only public methods are found here, whereas Bukkit also calls a
        // listener's own non-public handlers.
        for (Map.Entry<Listener, Plugin> entry : new ArrayList<>(listeners.entrySet())) {
            for (Method method : entry.getKey().getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(entry.getKey(), event);
                    } catch (IllegalAccessException | InvocationTargetException ex) {
                        LOGGER.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                                + " to " + entry.getValue().getName(), ex.getCause());
                    }
                }
            }
        }
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(period, 1));
    }

    private synchronized int schedule(Plugin plugin, Runnable task, long delay, long period) {
        tasks.put(++lastTaskId, new Task(plugin, task, currentTick + Math.max(delay, 1), period));
        return lastTaskId;
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    /**
     * One tick of the main thread: runs every task that is due.
     */
    public synchronized void tick() {
        currentTick++;
        for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
            Task task = entry.getValue();
            if (task.next <= currentTick && tasks.get(entry.getKey()) == task) {
                if (task.period > 0) {
                    task.next += task.period;
                } else {
                    tasks.remove(entry.getKey());
                }
                try {
                    task.task.run();
                } catch (RuntimeException ex) {
                    LOGGER.log(Level.SEVERE, "Task " + entry.getKey() + " of " + task.plugin.getName() + " failed", ex);
                }
            }
        }
    }

    /**
     * Carries out one console line, firing what it stands for; false once the server is to stop.
     */
    public boolean command(String line) {
        String[] a = line.trim().split("\\s+", 5);
        try {
            switch (a[0]) {
                case "join":
                    StandInPlayer joined = new StandInPlayer(++lastEntityId, a[1], a.length > 4 ? location(a) : new Location(0, 64, 0));
                    players.put(a[1], joined);
                    callEvent(new PlayerLoginEvent(joined));
                    break;
                case "kick":
                    callEvent(new PlayerKickEvent(player(a[1])));
                    // A kicked player then leaves as with quit.
                case "quit":
                    callEvent(new PlayerQuitEvent(player(a[1])));
                    players.remove(a[1]);
                    break;
                case "move":
                    player(a[1]).location = location(a);
                    break;
                case "health":
                    player(a[1]).health = Double.parseDouble(a[2]);
                    break;
                case "break":
                    callEvent(new BlockBreakEvent(new StandInBlock(type(Material.class, a[2]), PLAIN), player(a[1])));
                    break;
                case "place":
                    callEvent(new BlockPlaceEvent(new StandInBlock(type(Material.class, a[2]), PLAIN), player(a[1])));
                    break;
                case "ignite":
                    callEvent(new BlockIgniteEvent(new StandInBlock(type(Material.class, a[1]), PLAIN)));
                    break;
                case "smelt":
                    callEvent(new FurnaceSmeltEvent());
                    break;
                case "enchant":
                    player(a[1]);
                    callEvent(new EnchantItemEvent());
                    break;
                case "sign":
                    String[] lines = a[4].split("\\|", -1);
                    blocks.put(place(a), new StandInBlock(Material.SIGN_POST, (Sign) i -> lines[i]));
                    break;
                case "power":
                    Block block = blocks.computeIfAbsent(place(a), place -> new StandInBlock(Material.STONE, PLAIN));
                    callEvent(new BlockRedstoneEvent(block, Integer.parseInt(a[4])));
                    break;
                case "die":
                    callEvent(new EntityDeathEvent(entity(a[1])));
                    break;
                case "shoot":
                    callEvent(new EntityShootBowEvent(entity(a[1])));
                    break;
                case "reload":
                    disablePlugins();
                    loadPlugins();
                    break;
                case "stop":
                    disablePlugins();
                    return false;
                default:
                    Function<Player, Event> event = playerEvents.get(a[0]);
                    if (event == null) {
                        throw new IllegalArgumentException("Unknown command: " + a[0]);
                    }
                    callEvent(event.apply(player(a[1])));
            }
        } catch (IllegalArgumentException ex) {
            LOGGER.warning(ex.getMessage());
        } catch (ArrayIndexOutOfBoundsException ex) {
            LOGGER.warning("Missing arguments: " + line);
        }
        return true;
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No such player: " + name);
        }
        return player;
    }

    private LivingEntity entity(String name) {
        if (players.containsKey(name)) {
            return players.get(name);
        }
        EntityType type = type(EntityType.class, name);
        return () -> type;
    }

    private static <T extends Enum<T>> T type(Class<T> type, String name) {
        try {
            return Enum.valueOf(type, name.toUpperCase());
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("Unknown " + type.getSimpleName() + ": " + name);
        }
    }

    /**
     * The place that "x y z" after the command names, the same text for the same block each time.
     */
    private static String place(String[] a) {
        return a[1] + " " + a[2] + " " + a[3];
    }

    private static Location location(String[] a) {
        return new Location(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = new StandInServer(new File("."));
        Bukkit.setServer(server);
        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    console.add(line);
                }
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
            console.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.loadPlugins();
        while (true) {
            String line = console.poll();
            if (line == null) {
                server.tick();
                Thread.sleep(50);
            } else if (!server.command(line)) {
                System.exit(0);
            }
        }
    }

    private static class Task {

        final Plugin plugin;
        final Runnable task;
        final long period;
        long next;

        Task(Plugin plugin, Runnable task, long next, long period) {
            this.plugin = plugin;
            this.task = task;
            this.next = next;
            this.period = period;
        }
    }

    private static class StandInBlock implements Block {

        private final Material type;
        private final BlockState state;

        StandInBlock(Material type, BlockState state) {
            this.type = type;
            this.state = state;
        }

        @Override
        public Material getType() {
            return type;
        }

        @Override
        public BlockState getState() {
            return state;
        }
    }

    private static class StandInPlayer implements Player {

        private final int entityId;
        private final String name;
        private Location location;
        private double health = 20;

        StandInPlayer(int entityId, String name, Location location) {
            this.entityId = entityId;
            this.name = name;
            this.location = location;
        }

        @Override
        public EntityType getType() {
            return EntityType.PLAYER;
        }

        @Override
        public int getEntityId() {
            return entityId;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Location getLocation() {
            // Gives back the stored Location itself, so a caller that changes it moves the player.
            // Bukkit's getLocation returns a fresh copy on each call.
            return location;
        }

        @Override
        public double getHealth() {
            return health;
        }
    }
}
