// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.entity;

public interface LivingEntity {

    EntityType getType();
}
