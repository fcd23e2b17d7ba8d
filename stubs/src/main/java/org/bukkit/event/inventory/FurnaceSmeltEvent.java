// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;

public class FurnaceSmeltEvent extends Event {
}
