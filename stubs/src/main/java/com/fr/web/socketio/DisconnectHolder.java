/*
 * Stand-in for FineReport's com.fr.web.socketio.DisconnectHolder: a disconnect listener for a socket.io namespace.
 */
package com.fr.web.socketio;

import com.corundumstudio.socketio.listener.DisconnectListener;

public class DisconnectHolder {

    private final String namespace;
    private final DisconnectListener listener;

    private DisconnectHolder(String namespace, DisconnectListener listener) {
        this.namespace = namespace;
        this.listener = listener;
    }

    public static DisconnectHolder build(String namespace, DisconnectListener listener) {
        return new DisconnectHolder(namespace, listener);
    }

    public String getNamespace() {
        return namespace;
    }

    public DisconnectListener getListener() {
        return listener;
    }
}
