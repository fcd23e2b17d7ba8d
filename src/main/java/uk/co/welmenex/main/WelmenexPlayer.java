/*
 * Holds one online player's last known position, health and per-key integer counters. addStat
 * looks up the entry by entity id under the shared player-list lock and adds to a counter;
 * getDataPacket turns the counters into a JSON object, reset clears them, and update refreshes
 * position and health from the live Player.
 */
package uk.co.welmenex.main;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.json.JSONException;
import org.json.JSONObject;

public class WelmenexPlayer {
    /**
     * Adds inc to the named counter of the first player whose entity id matches; an unknown id
     * changes nothing. With the counter at 3 and inc 2 it becomes 5, and a missing key starts from
     * 0.
     */
    public static void addStat(int id, String key, int inc){
        synchronized (Welmenex.players) {
            for (int i = 0; i < Welmenex.players.size(); i++) {
                if(Welmenex.players.get(i).entityId == id){
                    WelmenexPlayer mp = Welmenex.players.get(i);
                    int amount = 0;
                    if(mp.statsMap.containsKey(key)){
                        amount = mp.statsMap.get(key);
                    }
                    mp.statsMap.remove(key);
                    mp.statsMap.put(key, amount+inc);
                    break;
                }
            }
        }
    }

    public int entityId;
    public double health;
    public int x;
    public int y;
    public int z;
    public HashMap<String, Integer> statsMap = new HashMap<String, Integer>();
    public String name;
    public Player p;

    public boolean online = true;

    public WelmenexPlayer(Player p){
        this.p = p;
        this.entityId = p.getEntityId();

        this.x = p.getLocation().getBlockX();
        this.y = p.getLocation().getBlockY();
        this.z = p.getLocation().getBlockZ();
        // The int cast drops the fraction, so 19.5 health is stored as 19.0 here, while update
        // stores the exact value.
        this.health = (int)p.getHealth();
        this.name = p.getName();               
    }

    public void update(){
        this.x = p.getLocation().getBlockX();
        this.y = p.getLocation().getBlockY();
        this.z = p.getLocation().getBlockZ();
        this.health = p.getHealth();

    }

    public void reset(){
        this.statsMap.clear();
    }

    /**
     * Builds a JSON object mapping each counter key to its current count, logging and skipping any
     * key the JSON library rejects.
     */
    public JSONObject getDataPacket(){
        JSONObject stats = new JSONObject();
        Object[] keys = statsMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            try {
                stats.put(keys[i].toString(), statsMap.get(keys[i].toString()));
            } catch (JSONException ex) {
                Logger.getLogger(WelmenexPlayer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return stats;
    }
}
