/*
 * Checks the CPU and memory samplers. Each test opens a socket.io client through
 * TestServer.connect, which queues every push into a BlockingQueue. The test starts the sampler
 * over HTTP, sends client events, and waits through next for the first push that reflects them.
 * The finally block disconnects, then stops the sampler, and state must read false afterwards.
 */
package com.fr.web.controller.jvm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.start.TestServer;
import io.socket.client.Socket;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The CPU and memory samplers: started and stopped over HTTP, pushing to their socket.io clients as each asked.
 */
public class SamplerSocketTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void cpuSamplerPushesTheTreeAsTheClientExpandsAndCollapsesIt() throws Exception {
        // A busy daemon thread with a known name gives the CPU tree a node the test can find.
        // Being a daemon, it cannot keep the JVM alive.
        Thread worker = new Thread(SamplerSocketTest::spin, "cpu-sampled");
        worker.setDaemon(true);
        worker.start();
        BlockingQueue<Object> trees = new LinkedBlockingQueue<>();
        Socket socket = TestServer.connect("/cpusampler", "cpusampler", trees);
        try {
            assertTrue(data("/system/jvm/sampler/cpu/start"));
            assertTrue(data("/system/jvm/sampler/cpu/state"));
            // Early pushes may not show the sampled thread yet, so the test waits for one that
            // does.
            JsonNode tree = next(trees, t -> thread(t) != null);
            // With nothing expanded, the tree holds exactly rootNodeSize nodes.
            assertEquals(tree.path("rootNodeSize").asInt(), tree.path("treeData").size());
            String id = thread(tree).path("id").asText();
            Set<String> children = new HashSet<>();
            // Each child fetched over HTTP names the thread node as its parent, pId.
            for (JsonNode child : json("/system/jvm/sampler/cpu/children?id=" + id)) {
                assertEquals(id, child.path("pId").asText());
                children.add(child.path("nodeName").asText());
            }
            assertFalse(children.isEmpty());

            // Expanding the node for this client makes later pushes mark it open and carry its
            // children.
            socket.emit("cpusampler_add", id);
            tree = next(trees, t -> thread(t).path("open").asBoolean());
            Set<String> shown = new HashSet<>();
            for (JsonNode node : tree.path("treeData")) {
                if (node.path("pId").asText().equals(thread(tree).path("id").asText())) {
                    shown.add(node.path("nodeName").asText());
                }
            }
            // Only a superset is required: the pushed children may outnumber the earlier HTTP
            // answer.
            assertTrue(shown.containsAll(children));

            socket.emit("cpusampler_delete", thread(tree).path("id").asText());
            // With a default of true, a thread node lacking "open" does not count as collapsed.
            // Only an explicit false passes.
            tree = next(trees, t -> !thread(t).path("open").asBoolean(true));
            assertEquals(tree.path("rootNodeSize").asInt(), tree.path("treeData").size());
        } finally {
            socket.disconnect();
            assertTrue(data("/system/jvm/sampler/cpu/stop"));
            // Interrupting the worker ends spin's loop.
            worker.interrupt();
        }
        assertFalse(data("/system/jvm/sampler/cpu/state"));
    }

    @Test
    public void memorySamplerPushesEachClientThePageAndOrderItAskedFor() throws Exception {
        BlockingQueue<Object> heaps = new LinkedBlockingQueue<>();
        Socket socket = TestServer.connect("/memorysampler", "memorysampler", heaps);
        try {
            assertTrue(data("/system/jvm/sampler/memory/start"));
            assertTrue(data("/system/jvm/sampler/memory/state"));
            JsonNode heap = next(heaps, h -> true);
            // A client that has sent no parameters gets 20 rows sorted by bytes, largest first.
            assertTrue(heap.path("totalClasses").asInt() > 20 && heap.path("totalBytes").asLong() > 0);
            assertSorted(heap.path("classInfos"), 20, "bytes", false);

            socket.emit("memorysampler_param", new JSONObject("{\"sortBy\":\"instances\",\"asc\":true,\"pageNo\":1,\"pageSize\":5}"));
            // Pushes made with the old parameters may still be queued, so the test waits for one
            // with 5 rows.
            heap = next(heaps, h -> h.path("classInfos").size() == 5);
            assertSorted(heap.path("classInfos"), 5, "instances", true);
            // The HTTP query takes its own sort and page, whatever this client asked for over the
            // socket.
            assertSorted(json("/system/jvm/sampler/memory/classes?sortBy=bytes&asc=false&pageNo=2&pageSize=3"), 3, "bytes", false);
        } finally {
            socket.disconnect();
            assertTrue(data("/system/jvm/sampler/memory/stop"));
        }
        assertFalse(data("/system/jvm/sampler/memory/state"));
        // Once the sampler is stopped, the class query answers an empty array.
        assertEquals(0, json("/system/jvm/sampler/memory/classes?sortBy=bytes&asc=false&pageNo=1&pageSize=3").size());
    }

    private static void assertSorted(JsonNode classes, int size, String key, boolean asc) {
        // The size must match exactly, and ties between neighbours pass in either order.
        assertEquals(size, classes.size());
        for (int i = 1; i < size; i++) {
            long previous = classes.get(i - 1).path(key).asLong();
            long current = classes.get(i).path(key).asLong();
            assertTrue(asc ? previous <= current : previous >= current);
        }
    }

    private static void spin() {
        while (!Thread.currentThread().isInterrupted()) {
            // The result is dropped; the call only keeps the CPU busy.
            Math.sqrt(System.nanoTime());
        }
    }

    /** the node of the sampled thread */
    private static JsonNode thread(JsonNode tree) {
        for (JsonNode node : tree.path("treeData")) {
            if ("cpu-sampled".equals(node.path("nodeName").asText())) {
                return node;
            }
        }
        // null when the sampled thread is not in the tree.
        return null;
    }

    /** the first push within a few pushes that passes the check */
    private static JsonNode next(BlockingQueue<Object> pushes, Predicate<JsonNode> check) throws Exception {
        // Up to five pushes, each awaited for at most 10 seconds, so a failing wait can take 50
        // seconds. A timeout yields null and fails assertNotNull.
        for (int i = 0; i < 5; i++) {
            Object push = pushes.poll(10, TimeUnit.SECONDS);
            assertNotNull(push);
            JsonNode node = MAPPER.readTree(push.toString());
            if (check.test(node)) {
                return node;
            }
        }
        throw new AssertionError("no such push");
    }

    private static JsonNode json(String path) throws Exception {
        return MAPPER.readTree(TestServer.get(path));
    }

    private static boolean data(String path) throws Exception {
        return json(path).path("data").asBoolean();
    }
}
