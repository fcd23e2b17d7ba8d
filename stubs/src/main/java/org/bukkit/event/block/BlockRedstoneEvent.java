// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockRedstoneEvent extends BlockEvent {

    private final int newCurrent;

    public BlockRedstoneEvent(Block block, int newCurrent) {
        super(block);
        this.newCurrent = newCurrent;
    }

    public int getNewCurrent() {
        return newCurrent;
    }
}
