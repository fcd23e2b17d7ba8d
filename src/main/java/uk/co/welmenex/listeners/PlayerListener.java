/*
 * Tracks player activity. Each handled player event adds one to a per-player stat keyed by entity
 * id and one to a matching server-wide total in EventAgent. Logins append a WelmenexPlayer to the
 * shared Welmenex.players list. Quits only mark the entry offline, so PlayerAgent removes it after
 * reporting it once more. Both list changes hold the list's lock, as do the agents that read the
 * list on their own thread. Player deaths and bow shots count per player only, while other
 * creatures' deaths count server-wide by type.
 */
package uk.co.welmenex.listeners;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerEggThrowEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import uk.co.welmenex.agents.EventAgent;
import uk.co.welmenex.main.Welmenex;
import uk.co.welmenex.main.WelmenexPlayer;

public class PlayerListener implements Listener {

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {
        // Holding the lock keeps this add from interleaving with PlayerAgent's loop, which removes
        // entries by index.
        synchronized (Welmenex.players) {
            Welmenex.players.add(new WelmenexPlayer(event.getPlayer()));
        }
        // Per-player keys omit the category prefix that server-wide keys carry, for example
        // joined_server versus player-players_joined.
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "joined_server", 1);
        EventAgent.addStat("player-players_joined", 1);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Find the player and mark them offline
        synchronized (Welmenex.players) {
            // The search stops at the first entry with the quitting player's entity id. That entry
            // stays in the list until PlayerAgent sees online false after its next report.
            for (int i = 0; i < Welmenex.players.size(); i++) {
                if (Welmenex.players.get(i).entityId == event.getPlayer().getEntityId()) {
                    Welmenex.players.get(i).online = false;

                    return;
                }
            }
        }
    }

    @EventHandler
    public void onPlayerFish(PlayerFishEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "fish_caught", 1);
        EventAgent.addStat("player-fish_caught", 1);
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "items_dropped", 1);
        EventAgent.addStat("item-items_dropped", 1);
    }

    @EventHandler
    public void onPlayerPortal(PlayerPortalEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "portals_used", 1);
        EventAgent.addStat("player-portals_used", 1);
    }

    @EventHandler
    public void onPlayerEggThrow(PlayerEggThrowEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "eggs_thrown", 1);
        EventAgent.addStat("player-eggs_thrown", 1);
    }

    @EventHandler
    public void onPlayerKicked(PlayerKickEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "kicked", 1);
        EventAgent.addStat("player-players_kicked", 1);
    }

    @EventHandler
    public void onPlayerUseBucket(PlayerBucketEmptyEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "buckets_used", 1);
        EventAgent.addStat("player-buckets_used", 1);
    }

    @EventHandler
    public void onPlayerChangeWorld(PlayerChangedWorldEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "changed_world", 1);
        EventAgent.addStat("player-players_changed_world", 1);
    }

    @EventHandler
    public void onPlayerEditBook(PlayerEditBookEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "books_edited", 1);
        EventAgent.addStat("item-books_edited", 1);
    }

    @EventHandler
    public void onPlayerMessageSent(PlayerChatEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "messages_sent", 1);
        EventAgent.addStat("player-messages_sent", 1);
    }

    @EventHandler
    public void onPlayerPickUpItem(PlayerPickupItemEvent event) {
        WelmenexPlayer.addStat(event.getPlayer().getEntityId(), "items_picked_up", 1);
        EventAgent.addStat("item-items_picked_up", 1);
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {

        // Only non-player deaths reach the server totals, keyed from the lower-cased entity type
        // name, so ZOMBIE gives mob-zombie_deaths.
        if (event.getEntity() instanceof Player) {
            Player p = (Player) event.getEntity();
            WelmenexPlayer.addStat(p.getEntityId(), "player_die", 1);
        } else {
            LivingEntity e = event.getEntity();
            String type = e.getType().name();
            EventAgent.addStat("mob-" + type.toLowerCase() + "_deaths", 1);
        }
    }

    @EventHandler
    public void onPlayerShootBow(EntityShootBowEvent event) {

        // Shots by other entities are ignored, and a player's shot counts only in that player's
        // own totals.
        if (event.getEntity() instanceof Player) {
            Player p = (Player) event.getEntity();
            WelmenexPlayer.addStat(p.getEntityId(), "arrows_shot", 1);
        }
    }
}
