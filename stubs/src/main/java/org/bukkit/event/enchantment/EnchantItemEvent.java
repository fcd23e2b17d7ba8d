// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.event.enchantment;

import org.bukkit.event.Event;

public class EnchantItemEvent extends Event {
}
