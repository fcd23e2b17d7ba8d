package uk.co.welmenex.agents;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.welmenex.main.Welmenex;
import uk.co.welmenex.main.WelmenexPlayer;

public class PlayerAgent extends DataAgent {

    @Override
    public PostObject getPost() {
        // The server thread adds players, marks them offline and counts for them while this runs,
        // so both sides hold the list's lock.
        synchronized (Welmenex.players) {
            for (int i = 0; i < Welmenex.players.size(); i++) {
                Welmenex.players.get(i).update();
            }

            try {
                JSONObject obj = new JSONObject();

                // Loop through all the players, dropping those who went offline
                for (int i = 0; i < Welmenex.players.size(); i++) {
                    JSONObject part = new JSONObject();
                    WelmenexPlayer p = Welmenex.players.get(i);
                    part.put("X", p.x);
                    part.put("Y", p.y);
                    part.put("Z", p.z);
                    part.put("Health", p.health);
                    part.put("Stats", p.getDataPacket());
                    // append collects values under a key into an array, so two entries with the
                    // same name share one array instead of overwriting.
                    obj.append(p.name, part);
                    p.reset();

                    if (!p.online) {
                        Welmenex.players.remove(i);
                        i--;
                    }

                }

                return new PostObject("PlayerStatistics", obj);
            } catch (JSONException ex) {
                Logger.getLogger(PlayerAgent.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        }
    }

}
