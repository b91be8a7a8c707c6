/*
 * Stand-in for FineReport's com.fr.decision.system.monitor.controller.FineSystemMonitorController: what the open
 * report sessions of a node show — who views which template since when.
 */
package com.fr.decision.system.monitor.controller;

import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FineSystemMonitorController {

    private static final FineSystemMonitorController INSTANCE = new FineSystemMonitorController();

    public static FineSystemMonitorController getInstance() {
        return INSTANCE;
    }

    public List<Map<String, Object>> getVisitInfoFromSession(String nodeId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (ReportSessionIDInfor session : SessionPoolManager.getAllSession(ReportSessionIDInfor.class)) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("node", nodeId);
            info.put("sessionID", session.getSessionID());
            info.put("tname", session.getTname());
            info.put("username", session.getUsername());
            info.put("ip", session.getIp());
            info.put("startTime", session.getStartTime());
            result.add(info);
        }
        return result;
    }
}
