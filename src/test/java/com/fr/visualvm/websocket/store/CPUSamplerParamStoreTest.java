/*
 * Builds a real CPU snapshot from two thread dumps of this JVM and checks that
 * CPUSamplerParamStore keeps each session's expanded nodes apart, rendering them through
 * MethodCallTreeHelper into nodes with dotted ids such as "t.0.0" and their parents' ids. The
 * second test covers the thread list: inserting a thread shifts the ids and parent ids of the
 * nodes after it, fitThreads trims the list, and remove drops a session.
 */
package com.fr.visualvm.websocket.store;

import com.fr.visualvm.model.ExpandNodeParam;
import com.fr.visualvm.webservice.utils.MethodCallTreeHelper;
import org.junit.Test;
import org.netbeans.lib.profiler.results.cpu.CPUResultsSnapshot;
import org.netbeans.lib.profiler.results.cpu.PrestimeCPUCCTNode;
import org.netbeans.lib.profiler.results.cpu.StackTraceSnapshotBuilder;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CPUSamplerParamStoreTest {

    @Test
    public void eachClientGetsTheTreeAsItExpandedAndCollapsedIt() throws Exception {
        StackTraceSnapshotBuilder builder = new StackTraceSnapshotBuilder();
        // The two samples are stamped 1,000,000 ns apart, so the builder has a time span between
        // them.
        builder.addStacktrace(ManagementFactory.getThreadMXBean().dumpAllThreads(false, false), System.nanoTime());
        builder.addStacktrace(ManagementFactory.getThreadMXBean().dumpAllThreads(false, false), System.nanoTime() + 1000000);
        CPUResultsSnapshot snapshot = builder.createSnapshot(System.currentTimeMillis());
        PrestimeCPUCCTNode[] threads = (PrestimeCPUCCTNode[]) snapshot.getRootNode(CPUResultsSnapshot.METHOD_LEVEL_VIEW, null, false).getChildren();
        int t = 0;
        // Picks the first thread whose first child has children of its own, so two levels can be
        // expanded.
        while (threads[t].getNChildren() == 0 || threads[t].getChildren()[0].getNChildren() == 0) {
            t++;
        }
        PrestimeCPUCCTNode node = (PrestimeCPUCCTNode) threads[t].getChildren()[0];
        CPUSamplerParamStore store = newStore();
        // One thread entry is added per thread root before any session is put, so each session
        // gets a list for every thread.
        for (int i = 0; i < threads.length; i++) {
            store.threadIncrease(i, true);
        }
        store.put("a");
        store.put("b");
        store.resolveParam("a", true, t + "");
        store.resolveParam("a", true, t + ".0");

        Map<String, Map<String, Object>> tree = tree(snapshot, store, "a");
        // Expanding t shows its children and expanding t.0 shows its grandchildren, on top of
        // every thread root.
        assertEquals(threads.length + threads[t].getNChildren() + node.getNChildren(), tree.size());
        assertEquals(true, tree.get(t + "").get("open"));
        assertEquals(true, tree.get(t + ".0").get("open"));
        assertEquals(t + "", tree.get(t + ".0").get("pId"));
        assertEquals(((PrestimeCPUCCTNode) node.getChildren()[0]).getNodeName(), tree.get(t + ".0.0").get("nodeName"));
        assertEquals(t + ".0", tree.get(t + ".0.0").get("pId"));
        // Session "b" expanded nothing, so it sees only the thread roots.
        assertEquals(threads.length, tree(snapshot, store, "b").size());

        // After collapsing t.0 its children are gone and it has no "open" entry at all, rather
        // than false.
        store.resolveParam("a", false, t + ".0");
        tree = tree(snapshot, store, "a");
        assertEquals(threads.length + threads[t].getNChildren(), tree.size());
        assertEquals(t + "", tree.get(t + ".0").get("pId"));
        assertNull(tree.get(t + ".0").get("open"));

        // After t is collapsed only the roots remain and t is marked open false; expanding t again
        // shows only its children, so the expansion of t.0 did not survive.
        store.resolveParam("a", true, t + ".0");
        store.resolveParam("a", false, t + "");
        tree = tree(snapshot, store, "a");
        assertEquals(threads.length, tree.size());
        assertEquals(false, tree.get(t + "").get("open"));
        store.resolveParam("a", true, t + "");
        assertEquals(threads.length + threads[t].getNChildren(), tree(snapshot, store, "a").size());
    }

    @Test
    public void newThreadsMoveTheNodesAfterThemAndASamplerRestartStartsOver() throws Exception {
        CPUSamplerParamStore store = newStore();
        for (int i = 0; i < 3; i++) {
            store.threadIncrease(i, true);
        }
        store.put("a");
        store.resolveParam("a", true, "1");
        store.resolveParam("a", true, "1.0");
        store.resolveParam("a", true, "2");

        // Inserting a thread at index 1 moves the old threads 1 and 2 to 2 and 3, so "1.0" under
        // "1" becomes "2.0" under "2"; index 4 adds an empty thread, making five.
        store.threadIncrease(1, false);
        store.threadIncrease(4, true);
        // "b" is put after the changes, so it gets five empty thread lists.
        store.put("b");
        assertEquals(5, store.getThreadSize());
        assertEquals("[[], [], [2/, 2.0/2], [3/], []]", ids(store.get("a")));
        assertEquals("[[], [], [], [], []]", ids(store.get("b")));

        // Fitting to the current size of five changes nothing; fitting to two drops threads 2 to 4
        // with their expanded nodes.
        store.fitThreads(5);
        assertEquals("[[], [], [2/, 2.0/2], [3/], []]", ids(store.get("a")));
        store.fitThreads(2);
        assertEquals(2, store.getThreadSize());
        assertEquals("[[], []]", ids(store.get("a")));
        store.remove("a");
        assertNull(store.get("a"));
    }

    /**
     * The constructor is called through reflection so each test starts from an empty store of its
     * own.
     */
    private static CPUSamplerParamStore newStore() throws Exception {
        Constructor<CPUSamplerParamStore> constructor = CPUSamplerParamStore.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Map<String, Map<String, Object>> tree(CPUResultsSnapshot snapshot, CPUSamplerParamStore store, String sessionId) {
        Map<String, Map<String, Object>> nodes = new HashMap<>();
        for (Map<String, Object> node : MethodCallTreeHelper.getTreeByParams(snapshot, store.get(sessionId)).getTreeData()) {
            // put must return null, which fails the test if an id appears twice in the tree.
            assertNull(nodes.put((String) node.get("id"), node));
        }
        return nodes;
    }

    /**
     * Prints each thread's nodes as "id/parentId"; a thread root's parent id prints as nothing, as
     * in "2/".
     */
    private static String ids(List<List<ExpandNodeParam>> threads) {
        StringBuilder result = new StringBuilder("[");
        for (List<ExpandNodeParam> nodes : threads) {
            StringBuilder thread = new StringBuilder();
            for (ExpandNodeParam node : nodes) {
                assertTrue(node.isVisible());
                thread.append(thread.length() == 0 ? "" : ", ").append(node.getId()).append("/").append(node.getpId());
            }
            // A length of 1 means only "[" has been written, so the first thread gets no
            // separator.
            result.append(result.length() == 1 ? "" : ", ").append("[").append(thread).append("]");
        }
        return result.append("]").toString();
    }
}
