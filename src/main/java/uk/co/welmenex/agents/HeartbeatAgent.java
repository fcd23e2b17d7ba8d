/*
 * Each time it is asked for a post, it sends a ping on the shared socket, records the send time,
 * and reports the last measured ping time as a Heartbeat post.
 */
package uk.co.welmenex.agents;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.welmenex.main.Welmenex;

public class HeartbeatAgent extends DataAgent {

    @Override
    public PostObject getPost() {
        JSONObject obj = new JSONObject();
        Welmenex.connection.socket.emit("ping", obj);
        Welmenex.connection.pingSent = System.currentTimeMillis();

        // A pingTime of -1 means no measurement yet, so only a log line results and null is
        // returned, which lets the controller move on without pausing.
        if (Welmenex.connection.pingTime != -1) {
            try {
                obj.append("ping", Welmenex.connection.pingTime);
                return new PostObject("Heartbeat", obj);
            } catch (JSONException ex) {
                Logger.getLogger(HeartbeatAgent.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        } else {
            Welmenex.logger.log(Level.INFO, "Starting up Heartbeat");
            return null;
        }
    }

}
