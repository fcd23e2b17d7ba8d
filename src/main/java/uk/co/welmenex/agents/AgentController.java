/*
 * Polls three agents on its own thread and emits each post they return over the shared socket
 * connection. The agents are built when run starts. Then, for as long as the global running flag
 * is set, the loop waits half a second and, while the connected flag is set, asks each agent in
 * turn for a post. After each post it emits, it pauses spaceBetween milliseconds. Both flags are
 * checked again before each agent is asked.
 */
package uk.co.welmenex.agents;

import java.util.logging.Level;
import java.util.logging.Logger;

import uk.co.welmenex.main.Welmenex;

public class AgentController implements Runnable {

    /**
     * The size must match the three assignments in run. The slots stay null until run has started.
     */
    public DataAgent[] agents = new DataAgent[3];

    // This is the spacing between each individual post in milliseconds. Default is 20 seconds.
    public int spaceBetween = 20000;
    public boolean debugging = false;

    @Override
    public void run() {

        if (debugging) {
            Welmenex.logger.log(Level.INFO, "Debugging!");
        }

        agents[0] = new HeartbeatAgent();
        agents[1] = new EventAgent();
        agents[2] = new PlayerAgent();

        while (Welmenex.running) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Logger.getLogger(AgentController.class.getName()).log(Level.SEVERE, null, ex);
            }

            while (Welmenex.connected) {
                for (DataAgent agent : agents) {
                    if (Welmenex.running && Welmenex.connected) {
                        PostObject post = agent.getPost();

                        // A null post skips both the emit and the pause, so the next agent is
                        // asked at once.
                        if (post != null) {
                            //Post your event
                            if(debugging) {
                                Welmenex.logger.log(Level.INFO, "Posting " + post.name);
                            }
                            Welmenex.connection.socket.emit(post.name, post.obj);

                            try {
                                Thread.sleep(spaceBetween);
                            } catch (InterruptedException ex) {
                                Logger.getLogger(AgentController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        }
                    }
                }
            }

        }
    }

}
