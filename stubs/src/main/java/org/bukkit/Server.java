// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    Player[] getOnlinePlayers();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();
}
