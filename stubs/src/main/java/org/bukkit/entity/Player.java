// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Player extends LivingEntity {

    int getEntityId();

    String getName();

    Location getLocation();

    double getHealth();
}
