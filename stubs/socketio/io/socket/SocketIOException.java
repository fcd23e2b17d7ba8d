// Stand-in for the socket.io client that Welmenex was written against, which cannot be had here:
// only what Welmenex calls, handed on to io.socket:socket.io-client.
package io.socket;

public class SocketIOException extends Exception {

    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
