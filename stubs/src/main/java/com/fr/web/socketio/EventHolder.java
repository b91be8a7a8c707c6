/*
 * Stand-in for FineReport's com.fr.web.socketio.EventHolder: a listener for a socket.io event,
 * on the default namespace unless namespace(ns) names another.
 */
package com.fr.web.socketio;

import com.corundumstudio.socketio.listener.DataListener;

public class EventHolder {

    private final String event;
    private final Class<?> type;
    private final DataListener<?> listener;
    private String namespace = "";

    private EventHolder(String event, Class<?> type, DataListener<?> listener) {
        this.event = event;
        this.type = type;
        this.listener = listener;
    }

    public static <T> EventHolder build(String event, Class<T> type, DataListener<T> listener) {
        return new EventHolder(event, type, listener);
    }

    public EventHolder namespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public Class<?> getType() {
        return type;
    }

    public DataListener<?> getListener() {
        return listener;
    }

    public String getNamespace() {
        return namespace;
    }
}
