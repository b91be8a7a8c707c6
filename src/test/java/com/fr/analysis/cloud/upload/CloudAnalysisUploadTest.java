/*
 * Starts a local CloudAnalysisServer once for the class, writes a properties file that maps the
 * upload token and submit keys to its URLs, and points CloudCenter.URLS_FILE at that file. A
 * handler on the "com.fr" logger collects WARNING messages into a shared list that each test
 * clears before the call it checks. One test asks for a token for a key and then submits that
 * path; the other submits a path that got no token and expects exactly one warning.
 */
package com.fr.analysis.cloud.upload;

import com.fr.base.top.MarketApiClient;
import com.fr.general.CloudCenter;
import com.fr.start.CloudAnalysisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CloudAnalysisUploadTest {

    private static final CloudAnalysisServer SERVER = new CloudAnalysisServer();
    private static final Logger LOGGER = Logger.getLogger("com.fr");
    private static final List<String> WARNINGS = new ArrayList<String>();
    /**
     * Only records at exactly WARNING level are kept, and only their message text.
     */
    private static final Handler HANDLER = new Handler() {
        @Override
        public void publish(LogRecord record) {
            if (record.getLevel() == Level.WARNING) {
                WARNINGS.add(record.getMessage());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeClass
    public static void startCloud() throws Exception {
        // The server is started with 0 and its addresses are read back through getUrl, so the file
        // holds whatever address it actually serves on.
        SERVER.start(0);
        File urls = File.createTempFile("cloud-urls", ".properties");
        urls.deleteOnExit();
        try (Writer writer = new FileWriter(urls)) {
            writer.write("market.analyze.upload.token=" + SERVER.getUrl("/token") + "\nmarket.analyze.upload.submit=" + SERVER.getUrl("/submit") + "\n");
        }
        // Set only after the file is fully written and closed, so the client reads both URL
        // entries.
        System.setProperty(CloudCenter.URLS_FILE, urls.getPath());
        LOGGER.addHandler(HANDLER);
    }

    @AfterClass
    public static void stopCloud() {
        // Teardown undoes setup in reverse order: the handler first, then the property, then the
        // server.
        LOGGER.removeHandler(HANDLER);
        System.clearProperty(CloudCenter.URLS_FILE);
        SERVER.stop();
    }

    @Test
    public void tokenForAKeyThenSubmitOfThatPath() throws Exception {
        String token = MarketApiClient.execute(new CloudAnalysisUploadRequest().setKey("analysis/app-1/202611")).getResponse();
        // A usable token is non-empty and not a JSON object body.
        assertFalse(token.isEmpty() || token.startsWith("{"));
        // Cleared after the token call, so only warnings raised by the submit are counted.
        WARNINGS.clear();
        assertEquals("ok", MarketApiClient.execute(submit("analysis/app-1/202611")).getResponse());
        assertEquals(0, WARNINGS.size());
    }

    @Test
    public void submitAnsweredNotOkIsWarned() throws Exception {
        WARNINGS.clear();
        // The response body is not checked; only the single warning it causes is.
        MarketApiClient.execute(submit("analysis/app-1/no-token")).getResponse();
        assertEquals(1, WARNINGS.size());
    }

    private static CloudAnalysisSubmitRequest submit(String path) {
        return new CloudAnalysisSubmitRequest().setAppId("app-1").setAppName("report-app").setTime("202611").setPath(path);
    }
}
