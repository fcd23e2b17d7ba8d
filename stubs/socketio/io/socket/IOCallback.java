// Stand-in for the socket.io client that Welmenex was written against, which cannot be had here:
// only what Welmenex calls, handed on to io.socket:socket.io-client.
package io.socket;

import org.json.JSONObject;

/**
 * What a session tells its owner.
 */
public interface IOCallback {

    void onDisconnect();

    void onConnect();

    void onMessage(String data, IOAcknowledge ack);

    void onMessage(JSONObject json, IOAcknowledge ack);

    /**
     * Every event that the server sends, with its name and arguments.
     */
    void on(String event, IOAcknowledge ack, Object... args);

    void onError(SocketIOException socketIOException);
}
