/*
 * Keeps one memory-sampling setup per client session in a single shared instance. put gives a new
 * session the defaults, change swaps in what the client sent, get reads it and remove drops it.
 * The map is concurrent, so these calls may come from different threads without extra locking.
 */
package com.fr.visualvm.websocket.store;

import com.fr.visualvm.model.MemorySamplerParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How each memory sampler client wants the classes.
 */
public class MemorySamplerParamStore {

    private static final MemorySamplerParamStore INSTANCE = new MemorySamplerParamStore();

    private static final int DEFAULT_PAGE_SIZE = 20;

    private final Map<String, MemorySamplerParam> params = new ConcurrentHashMap<String, MemorySamplerParam>();

    private MemorySamplerParamStore() {
    }

    public static MemorySamplerParamStore getInstance() {
        return INSTANCE;
    }

    /**
     * 新客户端: 按字节数降序, 第一页
     */
    public void put(String sessionId) {
        MemorySamplerParam param = new MemorySamplerParam();
        param.setSortBy("bytes");
        param.setAsc(false);
        param.setPageNo(1);
        param.setPageSize(DEFAULT_PAGE_SIZE);
        // A second put for a session already here resets its settings to these defaults.
        params.put(sessionId, param);
    }

    public void change(String sessionId, MemorySamplerParam param) {
        params.put(sessionId, param);
    }

    public void remove(String sessionId) {
        params.remove(sessionId);
    }

    public MemorySamplerParam get(String sessionId) {
        // Gives null for a session that was never put or was already removed.
        return params.get(sessionId);
    }
}
