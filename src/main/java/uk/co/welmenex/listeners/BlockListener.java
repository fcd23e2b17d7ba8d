/*
 * Counts block, furnace, enchanting and redstone-sign events, adding each one to the server-wide
 * totals in EventAgent. Breaks and places are also added to the acting player's totals. Block type
 * keys come from the material name, lower-cased with underscores turned to hyphens, so a type
 * named OAK_LOG broken gives blocktype-oak-log_broken.
 */
package uk.co.welmenex.listeners;

import java.util.HashMap;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;

import uk.co.welmenex.agents.EventAgent;
import uk.co.welmenex.main.WelmenexPlayer;

public class BlockListener implements Listener {

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "block-blocks_broken", 1);
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "blocktype-" + event.getBlock().getType().name().toLowerCase().replaceAll("_", "-") + "_broken", 1);

        EventAgent.addStat("block-blocks_broken", 1);
        EventAgent.addStat("blocktype-" + event.getBlock().getType().name().toLowerCase().replaceAll("_", "-") + "_broken", 1);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "block-blocks_placed", 1);
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "blocktype-" + event.getBlock().getType().name().toLowerCase().replaceAll("_", "-") + "_placed", 1);

        EventAgent.addStat("block-blocks_placed", 1);
        EventAgent.addStat("blocktype-" + event.getBlock().getType().name().toLowerCase().replaceAll("_", "-") + "_placed", 1);
    }

    @EventHandler
    public void onBlockIgnite(BlockIgniteEvent event) {
        EventAgent.addStat("block-blocks_burned", 1);
    }

    @EventHandler
    public void onItemSmelt(FurnaceSmeltEvent event) {
        EventAgent.addStat("item-items_smelt", 1);
    }

    @EventHandler
    public void onEnchantItem(EnchantItemEvent event) {
        EventAgent.addStat("item-items_enchanted", 1);
    }

    /**
     * Signs currently seen as powered, each mapped to when it was first powered. Only the presence
     * of a key is read here.
     */
    HashMap<Block, Long> signStates = new HashMap<>();

    @EventHandler
    public void onBlockPowered(BlockRedstoneEvent event) {
        Block b = event.getBlock();

        if (b.getState() instanceof Sign) {

            // A sign counts only on a rising edge. A sign already present is skipped until an
            // event with zero or negative current removes it, so staying powered adds nothing
            // more.
            if (event.getNewCurrent() > 0 && !signStates.containsKey(b)) {

                signStates.put(b, System.currentTimeMillis());
                Sign s = (Sign) b.getState();
                // The second sign line (index 1) names the stat and the third (index 2) gives the
                // amount, so "jumps" over "5" adds 5 to cust-jumps. The third line must parse as
                // an integer.
                EventAgent.addStat("cust-" + s.getLine(1), Integer.parseInt(s.getLine(2)));
            }

            if (event.getNewCurrent() <= 0 && signStates.containsKey(b)) {
                signStates.remove(b);
            }

        }

    }

}
