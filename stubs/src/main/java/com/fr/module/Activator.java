/*
 * Stand-in for FineReport's com.fr.module.Activator: a module's activator, started and stopped by the host.
 * What an activator registers with addMutable is kept by key for the modules that read it (the websocket module).
 */
package com.fr.module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Activator {

    private final Map<Object, List<Object>> mutables = new ConcurrentHashMap<>();

    public abstract void start();

    public abstract void stop();

    public void addMutable(Object key, Object value) {
        mutables.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(value);
    }

    public List<Object> getMutables(Object key) {
        List<Object> values = mutables.get(key);
        return values == null ? new ArrayList<>() : values;
    }
}
