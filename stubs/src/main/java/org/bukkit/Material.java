// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit;

public enum Material {
    STONE, DIRT, OAK_LOG, SAND, SIGN_POST
}
