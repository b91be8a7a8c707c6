/*
 * Stand-in for FineReport's com.fr.general.CloudCenter (the addresses of FanRuan's cloud services), which is
 * not to be had. The addresses come from a properties file, kind=url, named by the setting fine.cloud.urls;
 * CloudAnalysisCommand writes one pointing at the cloud server stand-in on this machine when none is set.
 */
package com.fr.general;

import com.fr.log.FineLoggerFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CloudCenter {

    public static final String URLS_FILE = "fine.cloud.urls";

    private static final CloudCenter INSTANCE = new CloudCenter();

    public static CloudCenter getInstance() {
        return INSTANCE;
    }

    public String acquireUrlByKind(String kind, String defaultUrl) {
        String path = System.getProperty(URLS_FILE);
        if (path == null) {
            return defaultUrl;
        }
        Properties urls = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            urls.load(in);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("cannot read " + path, e);
        }
        return urls.getProperty(kind, defaultUrl);
    }
}
