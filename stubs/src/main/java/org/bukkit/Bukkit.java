// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Player[] getOnlinePlayers() {
        return server.getOnlinePlayers();
    }
}
