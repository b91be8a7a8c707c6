/*
 * Part of the start that plays the FineReport server: loads the log records and open report sessions the platform
 * would have recorded (the host's record store and session pool are not had), from a file of JSON lines.
 * Each line is one object; its "record" names the kind, the other keys are the record's fields:
 *   execute (ExecuteMessage), operate (OperateMessage), error (ErrorMessage), sms (SMSMessage), email (EmailMessage),
 *   focus (FocusPoint, a function's use) are submitted to MetricRegistry.getMetric(); session (ReportSessionIDInfor) is added to SessionPoolManager.
 * Times are epoch millis or "yyyy-MM-dd HH:mm:ss" in this server's time zone; id and time default to a new id and now.
 */
package com.fr.start;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fr.decision.log.ExecuteMessage;
import com.fr.decision.record.OperateMessage;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.message.EmailMessage;
import com.fr.log.message.SMSMessage;
import com.fr.message.ErrorMessage;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LogRecords {

    private static final Map<String, Class<?>> KINDS = new HashMap<>();

    static {
        KINDS.put("execute", ExecuteMessage.class);
        KINDS.put("operate", OperateMessage.class);
        KINDS.put("error", ErrorMessage.class);
        KINDS.put("sms", SMSMessage.class);
        KINDS.put("email", EmailMessage.class);
        KINDS.put("focus", FocusPoint.class);
        KINDS.put("session", ReportSessionIDInfor.class);
    }

    public static void load(File file) {
        try {
            read(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void read(File file) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        mapper.setTimeZone(TimeZone.getDefault());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).trim().isEmpty()) {
                continue;
            }
            ObjectNode node = (ObjectNode) mapper.readTree(lines.get(i));
            String kind = node.remove("record").asText();
            Class<?> type = KINDS.get(kind);
            if (type == null) {
                throw new IOException(file + ":" + (i + 1) + ": unknown record " + kind);
            }
            Object record = mapper.treeToValue(node, type);
            if (record instanceof ReportSessionIDInfor) {
                SessionPoolManager.addSession((ReportSessionIDInfor) record);
            } else {
                MetricRegistry.getMetric().submit(record);
            }
        }
    }
}
