/*
 * Starts the shared test server once, then calls the JVM profiler's HTTP endpoints and checks each
 * JSON answer against what this same process knows about itself: its pid, system properties,
 * threads, and one Marker object planted in a static array. The heap dump test runs in a fixed
 * order. It takes a dump, reads its summary, then pages through classes, instances, fields and
 * references using the ids that earlier answers returned. Finally it downloads the file and closes
 * the dump, which deletes it. The json helper parses a GET answer, and data reads the boolean
 * "data" field that start, stop, state and close answer with.
 */
package com.fr.web.controller.jvm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.start.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The profiler's HTTP jobs on this JVM, through JvmMonitorController as the start serves it.
 */
public class JvmMonitorControllerTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** one instance to find in the heap dump, held by an array */
    static class Marker {
        /**
         * These values are what the field checks expect: size shows as "int: 42", and the five
         * ints of values give "[2] = 12" and "[3] = 13" on page 2 of size 2.
         */
        String label = "heap dump marker";
        int size = 42;
        int[] values = {10, 11, 12, 13, 14};
    }

    /**
     * The only Marker instance, so the class query finds exactly one. This array is also the
     * Marker's single referrer, and its four null slots bring it to the five items that itemIds
     * counts.
     */
    static final Object[] HOLDER = {new Marker(), null, null, null, null};

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void overviewShowsThisJvm() throws Exception {
        JsonNode jvm = json("/system/jvm/overview");
        assertEquals(String.valueOf(ProcessHandle.current().pid()), jvm.path("pid").asText());
        assertEquals(System.getProperty("java.version"), jvm.path("javaVersion").asText());
        assertEquals(System.getProperty("java.home"), jvm.path("javaHome").asText());
        assertTrue(jvm.path("vmId").asText().startsWith(System.getProperty("java.vm.name") + " ("));
        // The test fails unless the JVM running it was launched with this flag.
        assertTrue(jvm.path("jvmArgs").toString().contains("\"-Djdk.attach.allowAttachSelf=true\""));
        assertTrue(jvm.path("systemProperties").toString().contains("\"java.vm.name=" + System.getProperty("java.vm.name") + "\""));
    }

    @Test
    public void basicMonitorStartsShowsValuesAndStops() throws Exception {
        // The finally block makes stop run even when a value check fails, and state must read
        // false once it has.
        try {
            assertTrue(data("/system/jvm/monitor/start"));
            assertTrue(data("/system/jvm/monitor/state"));
            JsonNode values = json("/system/jvm/monitor/values");
            long used = values.path("heapUsed").asLong();
            long capacity = values.path("heapCapacity").asLong();
            assertTrue(used > 0 && used <= capacity);
            // heapUsageRate is a percentage with two decimals. For example, used 250 and capacity
            // 1000 give 250 * 10000.0 / 1000 = 2500, which rounds to 2500 and divides to 25.0. The
            // tolerance allows one step in the last decimal.
            assertEquals(Math.round(used * 10000.0 / capacity) / 100.0, values.path("heapUsageRate").asDouble(), 0.011);
            assertTrue(values.path("totalThreads").asLong() >= values.path("daemonThreads").asLong());
            assertTrue(values.path("totalLoaded").asLong() > 0 && values.path("upTime").asLong() > 0);
        } finally {
            assertTrue(data("/system/jvm/monitor/stop"));
        }
        assertFalse(data("/system/jvm/monitor/state"));
    }

    @Test
    public void heapDumpIsTakenBrowsedDownloadedAndClosed() throws Exception {
        // Every later step in this test reads the dump taken here.
        assertTrue(data("/system/jvm/dump/heap"));
        JsonNode summary = json("/system/jvm/dump/heap/summary");
        File file = new File(summary.path("filePath").asText());
        assertTrue(file.isFile());
        int classes = summary.path("totalLiveClasses").asInt();
        assertTrue(classes > 0 && summary.path("gcRoots").asInt() > 0 && summary.path("classLoaders").asInt() > 0);

        long classId = 0;
        // A page size equal to the live class count brings every class back on one page. classId
        // stays 0 if Marker is not among them.
        for (JsonNode c : json("/system/jvm/dump/heap/class?pageNo=1&pageSize=" + classes).path("data")) {
            if (Marker.class.getName().equals(c.path("name").asText())) {
                classId = c.path("id").asLong();
            }
        }
        JsonNode page = json("/system/jvm/dump/heap/class?pageNo=1&pageSize=3");
        // left counts the rows after this page: page 1 of size 3 leaves the total minus 3.
        assertEquals(classes - 3, page.path("left").asLong());
        assertDescending(page.path("data"));

        JsonNode markers = json("/system/jvm/dump/heap/class/instance?classId=" + classId + "&pageNo=1&pageSize=5").path("data");
        assertEquals(1, markers.size());
        // pId ties the instance back to the class it was listed under.
        assertEquals(classId, markers.get(0).path("pId").asLong());
        long markerId = markers.get(0).path("id").asLong();

        JsonNode biggest = json("/system/jvm/dump/heap/instance?pageNo=1&pageSize=3");
        assertEquals(3, biggest.path("data").size());
        assertDescending(biggest.path("data"));
        assertEquals(summary.path("totalLiveInstances").asLong() - 3, biggest.path("left").asLong());

        // Object fields read "name = type #id" and primitive fields read "name = type: value".
        JsonNode markerFields = json("/system/jvm/dump/heap/instance/field?instanceId=" + markerId + "&pageNo=1&pageSize=10");
        String fields = markerFields.toString();
        assertTrue(fields.contains("\"name\":\"label = java.lang.String #"));
        assertTrue(fields.contains("\"name\":\"size = int: 42\""));
        JsonNode refs = json("/system/jvm/dump/heap/instance/reference?instanceId=" + markerId + "&pageNo=1&pageSize=10").path("data");
        assertEquals(1, refs.size());
        assertTrue(refs.get(0).path("name").asText().startsWith("java.lang.Object[] #"));
        long valuesId = 0;
        for (JsonNode field : markerFields.path("data")) {
            if (field.path("name").asText().startsWith("values = int[] #")) {
                valuesId = field.path("id").asLong();
            }
        }
        // Page 2 with size 2 covers indexes 2 and 3, the values 12 and 13 of Marker.values.
        JsonNode items = json("/system/jvm/dump/heap/instance/field?instanceId=" + valuesId + "&pageNo=2&pageSize=2").path("data");
        assertEquals("[2] = 12", items.get(0).path("name").asText());
        assertEquals("[3] = 13", items.get(1).path("name").asText());
        assertEquals(5, itemIds(valuesId).size());
        // The array from HOLDER has one Marker and four nulls, yet five distinct ids are expected,
        // so each null slot must carry an id of its own.
        assertEquals(5, itemIds(refs.get(0).path("id").asLong()).size());

        JsonNode roots = json("/system/jvm/dump/heap/gcroot");
        assertEquals(summary.path("gcRoots").asInt(), roots.size());
        assertTrue(roots.toString().contains("\"kind\":\"thread object\""));

        byte[] dump = TestServer.getBytes("/system/jvm/dump/heap/download");
        assertEquals(file.length(), dump.length);
        // The first 18 bytes of the download are the HPROF header string.
        assertEquals("JAVA PROFILE 1.0.2", new String(dump, 0, 18, StandardCharsets.US_ASCII));

        assertTrue(data("/system/jvm/dump/heap/close"));
        assertFalse(file.exists());
        // Once the dump is closed, a second close answers false.
        assertFalse(data("/system/jvm/dump/heap/close"));
    }

    @Test
    public void threadDumpAndThreadInfoListThisJvmsThreads() throws Exception {
        Thread main = Thread.currentThread();
        JsonNode dump = json("/system/jvm/dump/thread");
        assertTrue(new File(dump.path("filePath").asText()).isFile());
        // The text dump puts each thread's name in quotes at the start of a line. The thread
        // running the test is used because it surely exists.
        assertTrue(dump.path("threadDump").asText().contains("\n\"" + main.getName() + "\" "));
        boolean found = false;
        for (JsonNode thread : json("/system/jvm/dump/thread/info").path("threadDumpInfos")) {
            found |= thread.path("threadId").asLong() == main.getId() && main.getName().equals(thread.path("threadName").asText());
        }
        assertTrue(found);
    }

    /**
     * Each row's retainedSize must be no less than the next one's. Empty or single-row lists pass.
     */
    private static void assertDescending(JsonNode rows) {
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.get(i - 1).path("retainedSize").asLong() >= rows.get(i).path("retainedSize").asLong());
        }
    }

    /** the ids of an array's items, over pages of two */
    private static Set<Long> itemIds(long arrayId) throws Exception {
        // Pages 1 to 3 of size 2 reach up to six slots, enough for a five-item array, and the set
        // drops repeated ids.
        Set<Long> ids = new HashSet<>();
        for (int page = 1; page <= 3; page++) {
            for (JsonNode item : json("/system/jvm/dump/heap/instance/field?instanceId=" + arrayId + "&pageNo=" + page + "&pageSize=2").path("data")) {
                ids.add(item.path("id").asLong());
            }
        }
        return ids;
    }

    private static JsonNode json(String path) throws Exception {
        return MAPPER.readTree(TestServer.get(path));
    }

    private static boolean data(String path) throws Exception {
        // A missing or non-boolean data field reads as false.
        return json(path).path("data").asBoolean();
    }
}
