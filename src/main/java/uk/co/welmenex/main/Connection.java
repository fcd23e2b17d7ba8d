/*
 * Connects to the configured socket.io host, sends an auth message carrying the configured scope,
 * and watches the link until it drops. The constructor opens the socket and registers one callback
 * object; onConnect authenticates and starts a repeating scheduler task that disconnects when no
 * event has arrived for too long. Every incoming event refreshes lastResponseTime, and an authed
 * reply with status ok sets Welmenex.connected, which the checker needs before it acts. On
 * disconnect the checker is cancelled and, while the plugin is running, a replacement connection
 * is scheduled.
 */
package uk.co.welmenex.main;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One socket.io session to Welmenex.host. When it drops while the plugin is running, a fresh
 * Connection is built 60 seconds later and replaces Welmenex.connection.
 */
public class Connection {
        /**
         * Stays null when the host URL is malformed, which is why Welmenex.onDisable tests it
         * before disconnecting.
         */
        public SocketIO socket = null;
        long connectTime = 0;
        /**
         * Zero until onConnect sets it, then refreshed by every event arriving in on(); the
         * checker measures silence from this value.
         */
        long lastResponseTime = 0;
        /**
         * Holds -1 until the first pong arrives, then the round trip in milliseconds measured from
         * pingSent.
         */
        public long pingTime = -1;
        /**
         * Scheduler task id of the response checker, kept so onDisconnect can cancel it.
         */
        public int connectionChecker;

	public long pingSent = 0;

        public Connection() {
            try {
                //Construct a new SocketIO object using the given URL
                socket = new SocketIO(Welmenex.host);
            } catch (MalformedURLException ex) {
                Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
                // Returning here skips connect(), so no callbacks fire and no reconnect is ever
                // scheduled for this instance.
                return;
            }

            //Connect
            socket.connect(new IOCallback() {

                @Override
                public void onMessage(JSONObject json, IOAcknowledge ack) {
                }

                @Override
                public void onMessage(String data, IOAcknowledge ack) { }

                @Override
                public void onError(SocketIOException socketIOException) {
                    try{
                        // When the exception has no cause, getCause() yields null and the
                        // resulting NullPointerException falls through to printing the exception
                        // itself.
                        Welmenex.logger.log(Level.SEVERE, "Connection Error: "+socketIOException.getCause().getLocalizedMessage());
                    }catch(NullPointerException ex){
                        socketIOException.printStackTrace();
                    }
                    socket.disconnect();
                }

                @Override
                public void onDisconnect() {
                    Welmenex.connected = false;
                    Bukkit.getScheduler().cancelTask(connectionChecker);
                    Welmenex.logger.log(Level.WARNING, "Connection terminated.");
                    // onDisable clears running before disconnecting, so a shutdown ends here
                    // without scheduling a new connection.
                    if(Welmenex.running){
                        Welmenex.logger.log(Level.WARNING, "Will try to reconnect in 60 seconds time");
                        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Welmenex.plugin, new Runnable() {
                            public void run() {
                                Welmenex.logger.log(Level.WARNING, "Trying to reconnect to Welmenex!");
                                Welmenex.connection = new Connection();
                            }
                        }, 60*20l);
                    }else{
                        Welmenex.logger.log(Level.INFO, "Welmenex has stopped all connections.");
                    }
                }

                @Override
                public void onConnect() {
                    Welmenex.logger.log(Level.INFO, "Connection established");
                    connectTime = System.currentTimeMillis();

                    //Create auth message to authorise with Welmenex
                    JSONObject obj = new JSONObject();
                    try {
                        // org.json append stores the value inside a JSONArray under the key, so
                        // the scope is sent as a one-element array.
                        obj.append("scope", Welmenex.scope);
                        socket.emit("auth", obj); //Send the message
                    } catch (JSONException ex) {
                        Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    lastResponseTime = System.currentTimeMillis();

                    //periodically check that the server is still responding
                    connectionChecker = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(Welmenex.plugin, new Runnable() {
                        // First runs after 20 ticks, then every (spaceBetween/200)*(agents+1)*3
                        // ticks; with 5000 ms and 3 agents that is 25*4*3 = 300 ticks, about 15
                        // seconds, so the 30 second timeout is checked roughly twice.
                        public void run() {
                            if(lastResponseTime>0){
                                // connected only turns true after a successful auth reply, so a
                                // session that never authenticates is never timed out by this
                                // check.
                                if(Welmenex.connected){
                                    // The timeout is spaceBetween*agents*2 ms. With 5000 ms and 3
                                    // agents, 30 s without any event triggers a disconnect.
                                    if(System.currentTimeMillis()-lastResponseTime > Welmenex.agentProc.spaceBetween*Welmenex.agentProc.agents.length*2){
                                        Welmenex.logger.log(Level.SEVERE, "Connection Error: Server has stopped responding!");
                                        socket.disconnect();
                                    }

                                }
                            }
                        }
                    }, 20l, (Welmenex.agentProc.spaceBetween/200l) * (Welmenex.agentProc.agents.length+1) *3l);
                }

                @Override
                public void on(String event, IOAcknowledge ack, Object... args) {
                    // Any event, including error and closing, counts as proof the server is alive.
                    lastResponseTime = System.currentTimeMillis();

                    if(event.equalsIgnoreCase("error")){ //if there was an error
                        // The error payload is expected to be JSON with a message field; if it is
                        // not, the parse failure is logged instead.
                        String s = args[0].toString(); //get the data json
                        try {
                            Welmenex.logger.log(Level.SEVERE, new JSONObject(s).getString("message"));
                        } catch (JSONException ex) {
                            Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }else if(event.equalsIgnoreCase("closing")){
                        Welmenex.logger.log(Level.SEVERE, "Welmenex is going down! Message: "+ args[0].toString());
                        // Disconnecting leads into onDisconnect, which retries in 60 seconds if
                        // the plugin is still running.
                        socket.disconnect();
                    }else if(event.equalsIgnoreCase("pong")){
                        pingTime = System.currentTimeMillis() - pingSent;
                    }else if (event.equalsIgnoreCase("authed")){
                        try {
                            JSONObject obj = new JSONObject(args[0].toString());
                            // The status check ignores case; a reply without status takes the else
                            // branch, and if it also lacks message the JSONException is logged.
                            if(obj.has("status") && obj.getString("status").toLowerCase().equals("ok")){
                                Welmenex.logger.log(Level.INFO, "Authentication Status: OK");
                                Welmenex.connected = true;
                            }else{
                                Welmenex.logger.log(Level.SEVERE, "Something went wrong during auth! Response: \""+obj.getString("message")+"\"");
                            }
                        } catch (JSONException ex) {
                            Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
        }
    }
