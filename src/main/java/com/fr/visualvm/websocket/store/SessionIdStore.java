/*
 * Tracks which client sessions are connected under each namespace, in one shared instance whose
 * public methods all lock on it. put and remove change a namespace's set, while hasNoClients and
 * getSessionIds read it. Ids keep the order they were first added, and a repeated id is held once.
 */
package com.fr.visualvm.websocket.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The session ids of the connected clients of each namespace.
 */
public class SessionIdStore {

    private static final SessionIdStore INSTANCE = new SessionIdStore();

    private final Map<String, Set<String>> sessionIds = new HashMap<String, Set<String>>();

    private SessionIdStore() {
    }

    public static SessionIdStore getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String namespace, String sessionId) {
        Set<String> ids = sessionIds.get(namespace);
        if (ids == null) {
            ids = new LinkedHashSet<String>();
            sessionIds.put(namespace, ids);
        }
        ids.add(sessionId);
    }

    public synchronized void remove(String namespace, String sessionId) {
        Set<String> ids = sessionIds.get(namespace);
        if (ids != null) {
            // The namespace's set stays in the map even once emptied, and hasNoClients counts an
            // empty set as no clients.
            ids.remove(sessionId);
        }
    }

    public synchronized boolean hasNoClients(String namespace) {
        Set<String> ids = sessionIds.get(namespace);
        return ids == null || ids.isEmpty();
    }

    public synchronized List<String> getSessionIds(String namespace) {
        Set<String> ids = sessionIds.get(namespace);
        // Returns a copy, so callers can iterate it while other threads add or remove sessions.
        return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
    }
}
