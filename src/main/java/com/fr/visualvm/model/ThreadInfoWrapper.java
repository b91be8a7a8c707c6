/*
 * Bundles the thread and daemon-thread counts with a list of per-thread ThreadInfo rows for one
 * update of the threads view.
 */
package com.fr.visualvm.model;

import java.util.List;

/**
 * One push of the threads monitor.
 */
public class ThreadInfoWrapper {

    /**
     * The counts are set on their own and need not equal the size of threadData.
     */
    private long threadCount;
    private long daemonThreadCount;
    private List<ThreadInfo> threadData;

    public long getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(long threadCount) {
        this.threadCount = threadCount;
    }

    public long getDaemonThreadCount() {
        return daemonThreadCount;
    }

    public void setDaemonThreadCount(long daemonThreadCount) {
        this.daemonThreadCount = daemonThreadCount;
    }

    public List<ThreadInfo> getThreadData() {
        return threadData;
    }

    public void setThreadData(List<ThreadInfo> threadData) {
        this.threadData = threadData;
    }
}
