// Stand-in for the socket.io client that Welmenex was written against, which cannot be had here:
// only what Welmenex calls, handed on to io.socket:socket.io-client.
package io.socket;

/**
 * Lets a handler answer an event that asked for an acknowledgement.
 */
public interface IOAcknowledge {
}
