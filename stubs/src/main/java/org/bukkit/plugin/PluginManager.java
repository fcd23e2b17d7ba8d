// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);
}
