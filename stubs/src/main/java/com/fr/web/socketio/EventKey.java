/*
 * Stand-in for FineReport's com.fr.web.socketio.EventKey: the key under which activators register EventHolders.
 */
package com.fr.web.socketio;

public final class EventKey {

    public static final EventKey KEY = new EventKey();

    private EventKey() {
    }
}
