// Stand-in for the socket.io client that Welmenex was written against, which cannot be had here:
// only what Welmenex calls, handed on to io.socket:socket.io-client.
package io.socket;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

/**
 * One session with a socket.io server.
 */
public class SocketIO {

    private final Socket socket;
    private IOCallback callback;

    public SocketIO(String url) throws MalformedURLException {
        IO.Options options = new IO.Options();
        // The owner reconnects by itself.
        options.reconnection = false;
        options.forceNew = true;
        try {
            socket = IO.socket(new URL(url).toURI(), options);
        } catch (URISyntaxException ex) {
            throw new MalformedURLException(ex.getMessage());
        }
    }

    public void connect(IOCallback callback) {
        this.callback = callback;
        socket.on(Socket.EVENT_CONNECT, args -> callback.onConnect());
        socket.on(Socket.EVENT_DISCONNECT, args -> callback.onDisconnect());
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> callback.onError(
                new SocketIOException("Connection failed", args.length > 0 && args[0] instanceof Throwable ? (Throwable) args[0] : null)));
        socket.onAnyIncoming(args -> callback.on(args[0].toString(), null, Arrays.copyOfRange(args, 1, args.length)));
        socket.connect();
    }

    public void emit(String event, Object... args) {
        socket.emit(event, args);
    }

    /**
     * Ends the session; the owner hears onDisconnect also when it never opened.
     */
    public void disconnect() {
        boolean open = socket.connected();
        socket.disconnect();
        if (!open && callback != null) {
            callback.onDisconnect();
        }
    }
}
