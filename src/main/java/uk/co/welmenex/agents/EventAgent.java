package uk.co.welmenex.agents;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.welmenex.main.Welmenex;
import uk.co.welmenex.main.WelmenexPlayer;

public class EventAgent extends DataAgent {

    public static HashMap<String, Integer> statsMap = new HashMap<>();

    /**
     * Adds inc to the running total for key, starting from zero when absent; e.g. adding 3 then 2
     * gives 5. Synchronized with the agent thread, which takes the totals under the same lock.
     */
    public static synchronized void addStat(String key, int inc) {
        int amount = 0;
        if (statsMap.containsKey(key)) {
            amount = statsMap.get(key);
        }
        statsMap.remove(key);
        statsMap.put(key, amount + inc);
    }

    @Override
    public PostObject getPost() {
        try {
            synchronized (Welmenex.players) {
                for (int i = 0; i < Welmenex.players.size(); i++) {
                    Welmenex.players.get(i).update();
                }
            }

            JSONObject obj = new JSONObject();

            JSONObject stats = new JSONObject();

            synchronized (EventAgent.class) {
                // Loop through all the items in the map
                Object[] keys = statsMap.keySet().toArray();

                // Keys are copied to an array first so entries can be removed while looping. Each
                // sent count is removed, so a post carries only counts gathered since the previous
                // one.
                for (Object key : keys) {
                    try {
                        stats.put(key.toString(), statsMap.get(key.toString()));
                        statsMap.remove(key.toString());
                    } catch (JSONException ex) {
                        Logger.getLogger(WelmenexPlayer.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

            // append stores stats inside an array under "stats".
            obj.append("stats", stats);

            return new PostObject("EventStatistics", obj);

        } catch (JSONException ex) {
            Logger.getLogger(EventAgent.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

}
