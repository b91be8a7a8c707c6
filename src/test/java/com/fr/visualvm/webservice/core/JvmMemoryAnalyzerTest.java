/*
 * Opens two report sessions in SessionPoolManager, one five minutes old and one new, then calls
 * the memory metrics endpoint three times with lower and lower limits and checks the response's
 * clearSession and forceGC fields and which sessions are still open after each call. The monitor
 * is started around the calls and stopped in a finally block.
 */
package com.fr.visualvm.webservice.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.stable.web.SessionProvider;
import com.fr.start.TestServer;
import com.fr.web.core.SessionPoolManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The memory metrics: under the queue limit nothing is freed; from it, the report sessions older than the clear time
 * are closed; from the usage limit, all of them; a GC is forced in both.
 */
public class JvmMemoryAnalyzerTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void freesSessionsByHowFullTheHeapIs() throws Exception {
        TestServer.get("/system/jvm/monitor/start");
        try {
            // With a clear time of 2 minutes, "old" at 5 minutes is past it and "new" at 0 is not.
            open("old", 5);
            open("new", 0);
            // Both limits are 101, and the usage rate is a percentage of committed heap, so
            // neither limit can be reached and nothing is freed.
            JsonNode none = metrics(101, 2, 101);
            assertEquals("None", none.path("clearSession").asText());
            assertEquals(false, none.path("forceGC").asBoolean());
            assertEquals("[new, old]", openSessions());
            long used = none.path("heapMemoryUsed").asLong();
            long committed = none.path("getHeapMemoryCommitted").asLong();
            assertTrue(used > 0 && used <= committed && none.path("threadCount").asInt() > 0);
            // The rate is used/committed as a percentage rounded to two places: 250 used of 1000
            // committed gives 25.0; the 0.011 tolerance allows one step in the last place, since
            // the two figures are read from the same response.
            assertEquals(Math.round(used * 10000.0 / committed) / 100.0, none.path("memoryUsageRate").asDouble(), 0.011);

            // A queue limit of 0 is always reached while the usage limit of 101 is not, so only
            // sessions older than 2 minutes close; the double 2 reaches the URL as "2.0", hence
            // "2.0 minute(s) ago".
            JsonNode timedOut = metrics(0, 2, 101);
            assertEquals("2.0 minute(s) ago", timedOut.path("clearSession").asText());
            assertEquals(true, timedOut.path("forceGC").asBoolean());
            assertEquals("[new]", openSessions());

            // With both limits at 0 every session is closed, including the new one.
            JsonNode all = metrics(0, 2, 0);
            assertEquals("All", all.path("clearSession").asText());
            assertEquals(true, all.path("forceGC").asBoolean());
            assertEquals("[]", openSessions());
        } finally {
            TestServer.get("/system/jvm/monitor/stop");
        }
    }

    private static JsonNode metrics(double queueMemoryLimit, double clearTime, double memoryUsageLimit) throws Exception {
        return MAPPER.readTree(TestServer.get("/system/jvm/metrics/memory?queueMemoryLimit=" + queueMemoryLimit
                + "&clearTime=" + clearTime + "&memoryUsageLimit=" + memoryUsageLimit));
    }

    /** a report session of this test, opened some minutes ago */
    private static void open(String id, int minutesAgo) {
        // Multiplies in long, so 5 minutes is 300000 ms before the current time.
        long startTime = System.currentTimeMillis() - minutesAgo * 60000L;
        SessionPoolManager.addSession(new SessionProvider() {
            @Override
            public String getSessionID() {
                // The "memory-" prefix marks this test's sessions, so openSessions can ignore
                // others in the shared pool.
                return "memory-" + id;
            }

            @Override
            public long getStartTime() {
                return startTime;
            }
        });
    }

    /** the sessions of this test still open */
    private static String openSessions() {
        List<String> ids = new ArrayList<>();
        for (SessionProvider session : SessionPoolManager.getAllSession(SessionProvider.class)) {
            if (session.getSessionID().startsWith("memory-")) {
                // substring(7) strips the seven characters of "memory-".
                ids.add(session.getSessionID().substring(7));
            }
        }
        // Natural ordering keeps the printed list stable, as in "[new, old]".
        ids.sort(null);
        return ids.toString();
    }
}
