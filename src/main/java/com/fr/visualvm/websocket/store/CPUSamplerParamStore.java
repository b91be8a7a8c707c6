/*
 * Keeps, for each session id, the call-tree nodes a CPU sampler client has open, as one list per
 * thread, plus a shared count of known threads that new sessions are sized to. Every method is
 * synchronized on the single instance, so concurrent callers see consistent lists, and get hands
 * out copies so tree building reads a stable snapshot. When a thread is inserted before others,
 * the node ids under the later threads are renumbered; when fitThreads sees fewer threads than
 * known, every session is reset.
 */
package com.fr.visualvm.websocket.store;

import com.fr.visualvm.model.ExpandNodeParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The call-tree nodes each CPU sampler client has expanded: one list per sampled thread, in thread order.
 * A node id starts with the index of its thread ("2.0.3" is under thread 2).
 */
public class CPUSamplerParamStore {

    private static final CPUSamplerParamStore INSTANCE = new CPUSamplerParamStore();

    /**
     * Maps each session id to its per-thread lists. The outer list index is the thread index and
     * matches the leading number of each node id in that list.
     */
    private final Map<String, List<List<ExpandNodeParam>>> params = new HashMap<String, List<List<ExpandNodeParam>>>();

    /**
     * Number of known threads. put sizes new sessions to it, threadIncrease raises it and
     * fitThreads lowers it.
     */
    private int threadSize = 0;

    private CPUSamplerParamStore() {
    }

    public static CPUSamplerParamStore getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a session, or resets an existing one, with one empty list per known thread; with
     * threadSize 3 the session gets [[], [], []].
     */
    public synchronized void put(String sessionId) {
        List<List<ExpandNodeParam>> threads = new ArrayList<List<ExpandNodeParam>>();
        for (int i = 0; i < threadSize; i++) {
            threads.add(new ArrayList<ExpandNodeParam>());
        }
        params.put(sessionId, threads);
    }

    public synchronized void remove(String sessionId) {
        params.remove(sessionId);
    }

    /**
     * 客户端展开的节点, 复制一份供生成树时读取
     */
    public synchronized List<List<ExpandNodeParam>> get(String sessionId) {
        // An unknown session returns null, which callers must handle.
        List<List<ExpandNodeParam>> threads = params.get(sessionId);
        if (threads == null) {
            return null;
        }
        // Copies both list levels. The ExpandNodeParam objects themselves are shared, and that
        // class has no setters.
        List<List<ExpandNodeParam>> copy = new ArrayList<List<ExpandNodeParam>>();
        for (List<ExpandNodeParam> nodes : threads) {
            copy.add(new ArrayList<ExpandNodeParam>(nodes));
        }
        return copy;
    }

    public synchronized int getThreadSize() {
        return threadSize;
    }

    /**
     * 新增线程: append 时加在末尾, 否则插在 index 处, 其后线程的节点 id 随之后移
     */
    public synchronized void threadIncrease(int index, boolean append) {
        // Counts the new thread once, then gives every session a list for it, so each session
        // keeps exactly threadSize lists.
        threadSize++;
        for (List<List<ExpandNodeParam>> threads : params.values()) {
            if (append) {
                threads.add(new ArrayList<ExpandNodeParam>());
                continue;
            }
            // Inserting shifts every later thread up by one, so the nodes under those threads must
            // take their new list index as their leading number. Example: with thread lists [A,
            // B], inserting at 1 moves B to index 2, and its node 1.0.3 with parent 1.0 becomes
            // 2.0.3 with parent 2.0.
            threads.add(index, new ArrayList<ExpandNodeParam>());
            for (int i = index + 1; i < threads.size(); i++) {
                List<ExpandNodeParam> nodes = threads.get(i);
                for (int j = 0; j < nodes.size(); j++) {
                    ExpandNodeParam node = nodes.get(j);
                    // Builds new node objects rather than editing the old ones, because
                    // ExpandNodeParam has no setters.
                    nodes.set(j, new ExpandNodeParam(renumber(node.getId(), i), renumber(node.getpId(), i), node.isVisible()));
                }
            }
        }
    }

    /**
     * 采样器重新开始后线程比已知的少: 已知线程与各客户端展开的节点都从这次的线程重新开始
     */
    public synchronized void fitThreads(int threadCount) {
        // Only a smaller count does anything; an equal or larger one returns at once.
        if (threadCount >= threadSize) {
            return;
        }
        threadSize = threadCount;
        // Iterates over a copy of the key set while put replaces each session's value, and every
        // session loses all its expanded nodes. Example: with threadSize 5 and a snapshot of 3
        // threads, each session becomes three empty lists.
        for (String sessionId : new ArrayList<String>(params.keySet())) {
            put(sessionId);
        }
    }

    /**
     * Replaces the leading thread number of a dotted id and keeps the rest: renumber("1.0.3", 2)
     * gives "2.0.3", and renumber("1", 2) gives "2".
     */
    private static String renumber(String id, int thread) {
        // Empty ids, which resolveParam gives to thread nodes as their parent, stay empty.
        if (id.isEmpty()) {
            return id;
        }
        int firstDot = id.indexOf(".");
        return firstDot < 0 ? thread + "" : thread + id.substring(firstDot);
    }

    /**
     * 展开(add)或收起节点. 收起的节点仍作为父节点的子节点显示, 其下的节点都不再展开; 收起的线程节点记为不可见
     */
    public synchronized void resolveParam(String sessionId, boolean add, String nodeId) {
        List<List<ExpandNodeParam>> threads = params.get(sessionId);
        if (threads == null) {
            return;
        }
        // The leading number picks the thread list, so "2.0.3" goes to list 2. A non-numeric
        // prefix throws NumberFormatException, and an index at or past the list size throws
        // IndexOutOfBoundsException.
        int firstDot = nodeId.indexOf(".");
        List<ExpandNodeParam> nodes = threads.get(Integer.parseInt(firstDot < 0 ? nodeId : nodeId.substring(0, firstDot)));
        int lastDot = nodeId.lastIndexOf(".");
        // The parent id is everything before the last dot ("2.0.3" gives "2.0") and is empty for a
        // thread node. visible is taken from add.
        ExpandNodeParam node = new ExpandNodeParam(nodeId, lastDot < 0 ? "" : nodeId.substring(0, lastDot), add);
        // Expanding replaces any entry with the same id in place, so a collapsed thread marked
        // invisible becomes visible again; otherwise the node is appended. Through this path, each
        // id appears at most once per list.
        if (add) {
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i).getId().equals(nodeId)) {
                    nodes.set(i, node);
                    return;
                }
            }
            nodes.add(node);
            return;
        }
        Iterator<ExpandNodeParam> it = nodes.iterator();
        while (it.hasNext()) {
            String id = it.next().getId();
            // Removes the node and every node under it by prefix; the trailing dot keeps "2.1"
            // from matching "2.10".
            if (id.equals(nodeId) || id.startsWith(nodeId + ".")) {
                it.remove();
            }
        }
        // A collapsed thread node stays recorded as invisible, while a collapsed deeper node is
        // simply removed.
        if (lastDot < 0) {
            nodes.add(node);
        }
    }
}
