// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON, CREEPER, CAVE_SPIDER, PLAYER
}
