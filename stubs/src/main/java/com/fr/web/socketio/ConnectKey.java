/*
 * Stand-in for FineReport's com.fr.web.socketio.ConnectKey: the key under which activators register ConnectHolders.
 */
package com.fr.web.socketio;

public final class ConnectKey {

    public static final ConnectKey KEY = new ConnectKey();

    private ConnectKey() {
    }
}
