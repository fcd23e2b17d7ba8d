/*
 * Bukkit plugin entry point that owns the shared static state the rest of the plugin reads: the
 * player list, the current connection, the agent controller and the running and connected flags.
 * onEnable loads already-online players, registers listeners, builds the agent controller, applies
 * config, then opens the connection and starts the agent thread. onDisable clears running and
 * closes the socket, which stops the reconnect cycle in Connection.
 */
package uk.co.welmenex.main;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import uk.co.welmenex.agents.AgentController;
import uk.co.welmenex.listeners.BlockListener;
import uk.co.welmenex.listeners.PlayerListener;

public class Welmenex extends JavaPlugin {
    /**
     * Replaced by a new Connection each time a dropped session is retried.
     */
    public static Connection connection = null;

	public static boolean running;
	/**
	 * Also used as the lock in WelmenexPlayer.addStat.
	 */
	public static ArrayList<WelmenexPlayer> players = new ArrayList<WelmenexPlayer>();
        
	//prefix text for chat messages
    public static String prefix = ChatColor.AQUA+"[Welmenex]"+ChatColor.GREEN;
		//prefix text for console messages
    public static String logprefix = "[Welmenex] ";
    /**
     * Set true only by an ok auth reply and false on disconnect; the response checker does nothing
     * while it is false.
     */
    public static boolean connected = false;

        public static Logger logger;
        /**
         * Read by the Connection constructor, so any config override must be applied before a
         * connection is built.
         */
        public static String host= "http://agent1.statshub.example:25565/";
        public static Object scope;

	/**
	 * Owner passed to the scheduler for the checker and reconnect tasks.
	 */
	static Plugin plugin;

        public Thread agentThread = null;
        public static AgentController agentProc;

	//Called by Bukkit when the plugin is enabled
	@Override
	public void onEnable(){
            plugin = this;
            // Set before the connection exists so that an early disconnect still schedules a
            // reconnect.
            running = true;
            logger = this.getLogger();
            logger.log(Level.INFO, "is starting");

            //Get and add any players currently online (in case of /reload)
            Player[] bukkitPlayers = Bukkit.getOnlinePlayers();
            // Players already online are not announced again by join events, so after a reload
            // they are added here.
            for (int i = 0; i < bukkitPlayers.length; i++) {
                players.add(new WelmenexPlayer(bukkitPlayers[i]));
            }

            Bukkit.getServer().getPluginManager().registerEvents(new PlayerListener(), this);
            Bukkit.getServer().getPluginManager().registerEvents(new BlockListener(), this);

            // Must exist before loadConfigVariables, which writes its debugging and spaceBetween
            // fields, and before onConnect reads them.
            agentProc = new AgentController();
            this.loadConfigVariables();
            
            connection = new Connection();
            agentThread = new Thread(agentProc);
            agentThread.start();
	}

    @Override
	public void onDisable(){
            // Cleared first so the disconnect below does not schedule a reconnect.
            running = false;
            logger.log(Level.INFO, logprefix+"is shutting down");
            if (this.connection.socket != null) {
                this.connection.socket.disconnect();
            }
	}

        public void loadConfigVariables(){
            // Writes the bundled default config only when none exists yet, so the getters below
            // always have a file to read.
            this.saveDefaultConfig();
            this.scope = this.getConfig().getString("connection.scope");

            if(this.scope.equals("YOUR_SCOPE_HERE")){
                this.logger.log(Level.WARNING, "You have not supplied a scope! Edit plugins/Welmenex/config.yml and add a scope");
            }
            
            if(this.getConfig().getBoolean("statistics.debugging")){
                agentProc.debugging = true;
            }else{
                agentProc.debugging = false;
            }

	    // The value default, in any letter case, keeps the built-in host.
	    if(!this.getConfig().getString("connection.host").toLowerCase().equals("default")){
                this.host = this.getConfig().getString("connection.host");
                this.logger.log(Level.INFO, "Posting to custom host: "+this.host);
            }

            if(!this.getConfig().getString("statistics.pollrate").toLowerCase().equals("default")){
                // The config value is in seconds; 5 becomes 5000 ms.
                agentProc.spaceBetween = getConfig().getInt("statistics.pollrate")*1000;
                this.logger.log(Level.INFO, "Posting at custom rate: "+ agentProc.spaceBetween);
            }
        }

}
