/*
 * Stand-in for FineReport's com.fr.web.socketio.ConnectHolder: a connect listener for a socket.io namespace.
 */
package com.fr.web.socketio;

import com.corundumstudio.socketio.listener.ConnectListener;

public class ConnectHolder {

    private final String namespace;
    private final ConnectListener listener;

    private ConnectHolder(String namespace, ConnectListener listener) {
        this.namespace = namespace;
        this.listener = listener;
    }

    public static ConnectHolder build(String namespace, ConnectListener listener) {
        return new ConnectHolder(namespace, listener);
    }

    public String getNamespace() {
        return namespace;
    }

    public ConnectListener getListener() {
        return listener;
    }
}
