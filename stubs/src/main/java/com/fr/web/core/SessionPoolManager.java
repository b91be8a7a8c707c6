/*
 * Stand-in for FineReport's com.fr.web.core.SessionPoolManager: the host's pool of open report sessions.
 */
package com.fr.web.core;

import com.fr.stable.web.SessionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionPoolManager {

    private static final Map<String, SessionProvider> SESSIONS = new ConcurrentHashMap<>();

    public static void addSession(SessionProvider session) {
        SESSIONS.put(session.getSessionID(), session);
    }

    public static <T> List<T> getAllSession(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (SessionProvider session : SESSIONS.values()) {
            if (type.isInstance(session)) {
                result.add(type.cast(session));
            }
        }
        return result;
    }

    public static void closeSession(String sessionId) {
        SESSIONS.remove(sessionId);
    }

    public static void closeAllSession() {
        SESSIONS.clear();
    }
}
