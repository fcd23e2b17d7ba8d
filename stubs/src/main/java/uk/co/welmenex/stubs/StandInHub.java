// Stand-in for the statistics hub, which cannot be had here: it authenticates scopes, answers pings,
// prints each post, and its console sends errors and closing notices to the plugins connected.
package uk.co.welmenex.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

public class StandInHub {

    private final SocketIOServer server;

    /**
     * A hub on localhost at port that accepts the given scopes and hands each line it prints to out.
     */
    public StandInHub(int port, List<String> scopes, Consumer<String> out) {
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        server = new SocketIOServer(config);
        Set<UUID> authed = ConcurrentHashMap.newKeySet();
        ObjectMapper json = new ObjectMapper();

        server.addConnectListener(client -> out.accept("connect " + client.getSessionId()));
        server.addDisconnectListener(client -> {
            authed.remove(client.getSessionId());
            out.accept("disconnect " + client.getSessionId());
        });
        server.addEventListener("auth", Map.class, (client, data, ack) -> {
            // The plugin sends its scope as a one-element array.
            Object scope = ((List<?>) data.get("scope")).get(0);
            Map<String, String> answer = new HashMap<>();
            if (scopes.contains(scope)) {
                authed.add(client.getSessionId());
                answer.put("status", "ok");
            } else {
                answer.put("status", "refused");
                answer.put("message", "Unknown scope: " + scope);
            }
            client.sendEvent("authed", answer);
        });
        server.addEventListener("ping", Object.class, (client, data, ack) -> client.sendEvent("pong"));
        for (String name : Arrays.asList("Heartbeat", "EventStatistics", "PlayerStatistics")) {
            server.addEventListener(name, Map.class, (client, data, ack) -> {
                if (authed.contains(client.getSessionId())) {
                    out.accept(name + " " + json.writeValueAsString(data));
                } else {
                    client.sendEvent("error", Collections.singletonMap("message", "Not authenticated"));
                }
            });
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /**
     * Carries out one console line: "error text" and "close text" go to every client; false on
     * "stop".
     */
    public boolean command(String line) {
        String[] a = line.split(" ", 2);
        String text = a.length > 1 ? a[1] : "";
        if (a[0].equals("error")) {
            server.getBroadcastOperations().sendEvent("error", Collections.singletonMap("message", text));
        } else if (a[0].equals("close")) {
            server.getBroadcastOperations().sendEvent("closing", text);
        } else if (!a[0].equals("stop")) {
            System.out.println("Unknown command: " + a[0]);
        }
        return !a[0].equals("stop");
    }

    /**
     * Arguments: the port, then the scopes it accepts.
     */
    public static void main(String[] args) throws IOException {
        StandInHub hub = new StandInHub(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length), System.out::println);
        hub.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && hub.command(line); line = in.readLine()) {
        }
        hub.stop();
    }
}
