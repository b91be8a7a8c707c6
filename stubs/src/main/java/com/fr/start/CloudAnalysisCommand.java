/*
 * Plays the host's monthly cloud-analysis job (FineReport's upload to FanRuan's cloud), which is not to be had:
 * runs the export tasks, writes each model to DIR/<task name>.csv, asks the cloud for an upload token and submits.
 * Usage: cloud [DIR] (default DIR: cloud-analysis). The cloud's addresses come from CloudCenter (setting fine.cloud.urls);
 * when none is set, the cloud server stand-in is started on localhost and a settings file pointing at it is written.
 */
package com.fr.start;

import com.fr.analysis.cloud.AnalysisExportTask;
import com.fr.analysis.cloud.DateUtils;
import com.fr.analysis.cloud.task.FunctionUsageRateTask;
import com.fr.analysis.cloud.task.PackageInfoExportTask;
import com.fr.analysis.cloud.task.WebContainerInfoExportTask;
import com.fr.analysis.cloud.upload.CloudAnalysisSubmitRequest;
import com.fr.analysis.cloud.upload.CloudAnalysisUploadRequest;
import com.fr.base.top.MarketApiClient;
import com.fr.config.MarketConfig;
import com.fr.general.CloudCenter;
import com.fr.general.data.DataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class CloudAnalysisCommand {

    private static final String TOKEN_KIND = "market.analyze.upload.token";
    private static final String SUBMIT_KIND = "market.analyze.upload.submit";

    public static void run(String[] args) {
        CloudAnalysisServer server = null;
        try {
            File dir = new File(args.length > 1 ? args[1] : "cloud-analysis");
            dir.mkdirs();
            AnalysisExportTask[] tasks = {new PackageInfoExportTask(), new WebContainerInfoExportTask(), new FunctionUsageRateTask()};
            for (AnalysisExportTask task : tasks) {
                File file = new File(dir, task.getName() + ".csv");
                DataModel model = task.export();
                writeCsv(model, file);
                System.out.println(file + ": " + model.getRowCount() + " row(s)");
            }
            if (CloudCenter.getInstance().acquireUrlByKind(TOKEN_KIND, "").isEmpty()) {
                server = new CloudAnalysisServer();
                server.start(0);
                Properties urls = new Properties();
                urls.setProperty(TOKEN_KIND, server.getUrl("/token"));
                urls.setProperty(SUBMIT_KIND, server.getUrl("/submit"));
                File urlsFile = File.createTempFile("cloud-urls", ".properties");
                urlsFile.deleteOnExit();
                try (OutputStream out = new FileOutputStream(urlsFile)) {
                    urls.store(out, "cloud server stand-in");
                }
                System.setProperty(CloudCenter.URLS_FILE, urlsFile.getPath());
                System.out.println("cloud server stand-in: " + server.getUrl("/"));
            }
            String appId = MarketConfig.getInstance().getCloudOperationMaintenanceId();
            String time = new SimpleDateFormat("yyyyMM").format(DateUtils.getPrevMonthFirst());
            String key = "analysis/" + appId + "/" + time;
            String token = MarketApiClient.execute(new CloudAnalysisUploadRequest().setKey(key)).getResponse();
            System.out.println("token for " + key + ": " + token);
            // the response warns in the log when the cloud's answer is not ok
            MarketApiClient.execute(new CloudAnalysisSubmitRequest().setAppId(appId)
                    .setAppName(MarketConfig.getInstance().getCloudOperationMaintenanceAppName()).setTime(time).setPath(key)).getResponse();
            System.out.println("submitted " + key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static void writeCsv(DataModel model, File file) throws IOException {
        try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
            for (int row = -1; row < model.getRowCount(); row++) {
                for (int col = 0; col < model.getColumnCount(); col++) {
                    writer.print((col == 0 ? "" : ",") + csv(row < 0 ? model.getColumnName(col) : model.getValueAt(row, col)));
                }
                writer.print("\r\n");
            }
        }
    }

    private static String csv(Object value) {
        String text = value == null ? "" : String.valueOf(value);
        return text.matches("(?s).*[\",\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }
}
