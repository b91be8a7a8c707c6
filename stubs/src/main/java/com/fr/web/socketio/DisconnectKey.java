/*
 * Stand-in for FineReport's com.fr.web.socketio.DisconnectKey: the key under which activators register DisconnectHolders.
 */
package com.fr.web.socketio;

public final class DisconnectKey {

    public static final DisconnectKey KEY = new DisconnectKey();

    private DisconnectKey() {
    }
}
