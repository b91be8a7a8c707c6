/*
 * Samples heap usage and thread count from the shared Monitor, records them in a JvmMemoryInfo
 * and, depending on how full the heap is, closes user sessions and forces a garbage collection.
 * All state is static, so every instance reads and writes the same fields. Calling start refreshes
 * the figures and runs the clean-up decision in one pass, and getJvmMemoryInfo then returns that
 * shared object with the latest results. Both limit parameters are percentages compared against
 * the computed usage rate.
 */
package com.fr.visualvm.webservice.core;

import com.fr.general.IOUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.stable.web.SessionProvider;
import com.fr.visualvm.model.JvmMemoryInfo;
import com.fr.visualvm.model.MonitoredValues;
import com.fr.web.core.SessionPoolManager;

import java.math.BigDecimal;
import java.util.List;

public class JvmMemoryAnalyzer {

    private static long heapMemoryUsed;
    private static long heapMemoryCommitted;
    private static double memoryUsageRate;
    private static int threadCount;
    private static JvmMemoryInfo jvmMemoryInfo = new JvmMemoryInfo();

    private static final Object SESSION_ID_MAP_LOCK = new Object();

    public void start(double queueMemoryLimit, double clearTime, double memoryUsageLimit) {
        MonitoredValues monitoredValues = Monitor.getInstance().getMonitoredValues();
        heapMemoryUsed = monitoredValues.getHeapUsed();
        heapMemoryCommitted = monitoredValues.getHeapCapacity();
        threadCount = (int) monitoredValues.getTotalThreads();
        setHeapMemoryInfo();
        setThreadCount();
        memoryManage(queueMemoryLimit, clearTime, memoryUsageLimit);
    }

    private void setHeapMemoryInfo() {
        // Usage as a percentage of committed heap, rounded half-up to two decimals, e.g. 512 used
        // of 1024 committed gives 50.0. A committed size of zero makes the double ratio infinite
        // or NaN, which the BigDecimal constructor rejects with NumberFormatException.
        memoryUsageRate = new BigDecimal((heapMemoryUsed * 100.0 / heapMemoryCommitted) * 1.0)
                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        jvmMemoryInfo.setHeapMemoryUsed(heapMemoryUsed);
        jvmMemoryInfo.setGetHeapMemoryCommitted(heapMemoryCommitted);
        jvmMemoryInfo.setMemoryUsageRate(memoryUsageRate);
    }

    private void setThreadCount() {
        jvmMemoryInfo.setThreadCount(threadCount);
    }

    private void memoryManage(double queueMemoryLimit, double clearTime, double memoryUsageLimit) {
        // The hard limit is checked first, so it wins whenever both are reached; with limits 80
        // (queue) and 90 (usage), a rate of 85 takes the timeout branch and 92 takes the
        // close-everything branch.
        if (memoryUsageRate >= memoryUsageLimit) {
            removeAllSessions();
            FineAssist.forceGC();
            jvmMemoryInfo.setClearSession("All");
            jvmMemoryInfo.setForceGC(true);
        } else if (memoryUsageRate >= queueMemoryLimit) {
            removeTimeoutSessions(clearTime);
            FineAssist.forceGC();
            // The record text includes the raw double, so a clearTime of 30 reads "30.0 minute(s)
            // ago".
            jvmMemoryInfo.setClearSession(clearTime + " minute(s) ago");
            jvmMemoryInfo.setForceGC(true);
        } else {
            jvmMemoryInfo.setClearSession("None");
            jvmMemoryInfo.setForceGC(false);
        }
    }

    private static void removeAllSessions() {
        SessionPoolManager.closeAllSession();
        IOUtils.removeAllImageCache();
    }

    private static void removeTimeoutSessions(double clearTime) {
        // The static lock serialises timeout sweeps across all instances; the close-all path does
        // not take it.
        synchronized (SESSION_ID_MAP_LOCK) {
            List<SessionProvider> sessions = SessionPoolManager.getAllSession(SessionProvider.class);
            for (SessionProvider session : sessions) {
                if (isSessionTimeout(session, clearTime)) {
                    SessionPoolManager.closeSession(session.getSessionID());
                }
            }
        }
    }

    private static boolean isSessionTimeout(SessionProvider sessionIDInfor, double clearTime) {
        // Minutes converted to milliseconds, e.g. 1.5 becomes 90000, and a session counts as
        // expired only when strictly older than that.
        long interval = (long)(clearTime * 60 * 1000D);
        return System.currentTimeMillis() - sessionIDInfor.getStartTime() > interval;
    }

    public JvmMemoryInfo getJvmMemoryInfo() {
        return jvmMemoryInfo;
    }

}
