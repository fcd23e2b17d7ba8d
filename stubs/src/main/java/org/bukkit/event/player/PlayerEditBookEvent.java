// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerEditBookEvent extends PlayerEvent {

    public PlayerEditBookEvent(Player player) {
        super(player);
    }
}
