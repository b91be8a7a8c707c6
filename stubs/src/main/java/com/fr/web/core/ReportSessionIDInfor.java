/*
 * Stand-in for FineReport's com.fr.web.core.ReportSessionIDInfor: an open report session — a user viewing a template.
 */
package com.fr.web.core;

import com.fr.stable.web.SessionProvider;

public class ReportSessionIDInfor implements SessionProvider {

    private String sessionID;
    private String tname;
    private String username;
    private String ip;
    private long startTime;

    @Override
    public String getSessionID() {
        return sessionID;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public String getTname() {
        return tname;
    }

    public String getUsername() {
        return username;
    }

    public String getIp() {
        return ip;
    }
}
