// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {

    public PlayerDropItemEvent(Player player) {
        super(player);
    }
}
