// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {

    Material getType();

    BlockState getState();
}
