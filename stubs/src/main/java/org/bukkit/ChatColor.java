// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GREEN('a');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
