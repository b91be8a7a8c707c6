/*
 * Loads log records from records.jsonl next to this class, starts the server, then posts JSON
 * filters to the /v10 log endpoints. The rows helper flattens each answer into a compact string
 * for comparison. Every request body carries the May 2024 window held in may, and other filters
 * are spliced in after it. The export test also reads the operate records that its own export
 * writes, using a window around the current time.
 */
package com.fr.web.controller.log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.start.LogRecords;
import com.fr.start.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.StringJoiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The log endpoints over HTTP, on the records of records.jsonl (loaded as the start loads them); the window is May 2024.
 */
public class IntelliLogResourceTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * A JSON fragment "start":ms,"end":ms spliced into each request body. It is set once in start.
     */
    private static String may;

    @BeforeClass
    public static void start() throws Exception {
        // The records are loaded before the server starts.
        LogRecords.load(new File(IntelliLogResourceTest.class.getResource("records.jsonl").toURI()));
        TestServer.start();
        // millis parses in the JVM's default time zone, so the window is May in local time, up to
        // its last second.
        may = "\"start\":" + millis("2024-05-01 00:00:00") + ",\"end\":" + millis("2024-05-31 23:59:59");
    }

    @Test
    public void searchesEachLogWithinTheWindow() throws Exception {
        assertEquals("11300001", rows(search("/error/log", ""), "errorCode"));
        assertEquals("Dec-User admin|Dec-Role root", rows(search("/operate/log", ""), "type", "username"));
        assertEquals("13800000000 true", rows(search("/sms/log", ""), "mobile", "result"));
        assertEquals("bob@localhost", rows(search("/email/log", ""), "receiver"));
        // Skip 1 and count 2 return the second and third of the five rows: bob 300, then alice
        // 200.
        JsonNode page = post("/visit/report/log", "{" + may + ",\"skip\":1,\"count\":2}");
        assertEquals(5, page.path("totalCount").asInt());
        assertEquals("bob 300|alice 200", rows(page.path("list"), "username", "consume"));
        // The filter is appended after count, so it must begin with a comma.
        assertEquals("1000|300|200|100|50", rows(search("/performance/detail/log",
                ",\"sortBy\":\"consume\",\"desc\":true"), "consume"));
    }

    @Test
    public void listsTheDistinctValuesOfAColumn() throws Exception {
        assertEquals("[\"admin\",\"root\"]", post("/operate/log/username/values", "{" + may + ",\"count\":10}").toString());
        assertEquals("[\"sales/a.cpt\",\"b.cpt\",\"c.frm\"]", post("/execute/log/tname/values", "{" + may + ",\"count\":10}").toString());
    }

    @Test
    public void countsViewsExportsAndPrintsPerUserAndTemplate() throws Exception {
        JsonNode first = post("/user/behavior/log", "{" + may + ",\"count\":2}");
        // totalNum is views plus exports plus prints, so alice has 1+1+1 = 3 and bob has 1+0+0 =
        // 1.
        assertEquals("alice 1 1 1 3|bob 1 0 0 1", rows(first.path("list"), "username", "viewNum", "exportNum", "printNum", "totalNum"));
        assertEquals(true, first.path("hasNext").asBoolean());
        JsonNode last = post("/user/behavior/log", "{" + may + ",\"skip\":2,\"count\":2}");
        assertEquals("carol 1", rows(last.path("list"), "username", "totalNum"));
        // Skip 2 leaves only carol, the third of three users, so no page follows.
        assertEquals(false, last.path("hasNext").asBoolean());
        JsonNode drill = post("/drill/user/behavior/log", "{" + may + ",\"count\":2}");
        assertEquals("sales/a.cpt A 2 1 0 3|b.cpt B 0 0 1 1", rows(drill.path("list"), "tname", "displayName", "viewNum", "exportNum", "printNum", "totalNum"));
        assertEquals(true, drill.path("hasNext").asBoolean());
        // totalNum matches the drill totals: b.cpt counts 1 from its print even with no views or
        // exports.
        assertEquals("sales/a.cpt 2 1 3|b.cpt 0 0 1|c.frm 1 0 1", rows(post("/report/frequency/log",
                "{" + may + ",\"count\":10}").path("list"), "tname", "viewNum", "exportNum", "totalNum"));
    }

    @Test
    public void sortsPerformanceByTheChosenMetric() throws Exception {
        assertEquals("c.frm 1000 1000|sales/a.cpt 300 100|b.cpt 50 50", rows(post("/performance/log",
                "{" + may + ",\"count\":10,\"sortBy\":\"maxConsume\",\"desc\":true}").path("list"), "tname", "maxConsume", "minConsume"));
        // With no desc, rows come in ascending averageMemory order: 500, 2000, 10000. Averages
        // print as doubles.
        assertEquals("b.cpt 50.0 500.0|sales/a.cpt 200.0 2000.0|c.frm 1000.0 10000.0", rows(post("/performance/log",
                "{" + may + ",\"count\":10,\"sortBy\":\"averageMemory\"}").path("list"), "tname", "averageConsume", "averageMemory"));
    }

    @Test
    public void countsVisitsOnEachDayOfTheMonth() throws Exception {
        JsonNode days = post("/visit/system/log", "{" + may + "}");
        // One entry per day of May, starting with the 1st. A single day passed to rows is wrapped
        // as a one-row list.
        assertEquals(31, days.size());
        assertTrue(rows(days, "totalNum", "templateNum", "userNum").startsWith("3 1 2|1 1 1|0 0 0|"));
        assertEquals("1 1 1", rows(days.path(30), "totalNum", "templateNum", "userNum"));
    }

    @Test
    public void listsExecuteTypesAndOpenTemplateVisits() throws Exception {
        // The type list is keyed by strings, so "3" is looked up as a field name.
        assertEquals("Fine-Engine_Export_Excel", get("/execute/log/type").path("3").asText());
        assertEquals("s1 sales/a.cpt alice", rows(get("/template/visit"), "sessionID", "tname", "username"));
    }

    @Test
    public void exportsAllPagesAsLogLines() throws Exception {
        assertEquals(2, export("/export/operate/log", "").length);
        // The export just made is logged as one operate record, found with a window of one minute
        // either side of now.
        long now = System.currentTimeMillis();
        assertEquals("Dec-Management_Log Dec-Log_Output", rows(post("/operate/log", "{\"start\":" + (now - 60000)
                + ",\"end\":" + (now + 60000) + ",\"count\":10}").path("list"), "type", "operate"));
        assertEquals("bob", MAPPER.readTree(export("/export/visit/report/log", ",\"sortBy\":\"consume\",\"desc\":true")[1]).path("username").asText());
        assertEquals(5, export("/export/performance/detail/log", "").length);
        assertEquals(3, export("/export/user/behavior/log", "").length);
        assertEquals(3, export("/export/drill/user/behavior/log", "").length);
        // maxConsume without desc sorts ascending, so b.cpt with 50 comes first.
        assertEquals("b.cpt", MAPPER.readTree(export("/export/performance/log", ",\"sortBy\":\"maxConsume\"")[0]).path("tname").asText());
        assertEquals("c.frm", MAPPER.readTree(export("/export/report/frequency/log", "")[2]).path("tname").asText());
    }

    private static JsonNode search(String path, String filter) throws Exception {
        return post(path, "{" + may + ",\"count\":10" + filter + "}").path("list");
    }

    private static JsonNode post(String path, String json) throws Exception {
        return MAPPER.readTree(TestServer.post("/v10" + path, json)).path("data");
    }

    private static JsonNode get(String path) throws Exception {
        return MAPPER.readTree(TestServer.get("/v10" + path)).path("data");
    }

    private static String[] export(String path, String filter) throws Exception {
        // The window and filter are URL-encoded into the restriction query parameter, and the POST
        // has no body.
        String restriction = URLEncoder.encode("{" + may + filter + "}", "UTF-8");
        return TestServer.post("/v10" + path + "?restriction=" + restriction, null).split("\r\n");
    }

    /** the fields of each row, space-separated, rows separated by | */
    private static String rows(JsonNode list, String... fields) {
        StringJoiner result = new StringJoiner("|");
        // A single object is wrapped in a one-element array, so it yields one row. Missing fields
        // read as empty text.
        for (JsonNode row : list.isArray() ? list : MAPPER.createArrayNode().add(list)) {
            StringJoiner values = new StringJoiner(" ");
            for (String field : fields) {
                values.add(row.path(field).asText());
            }
            result.add(values.toString());
        }
        return result.toString();
    }

    private static long millis(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }
}
