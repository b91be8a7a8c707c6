/*
 * Mutable bean for a memory report: heap used and committed, a usage rate, the thread count, and
 * what was done about session clearing and forced garbage collection.
 */
package com.fr.visualvm.model;

/**
 * The heap use of this JVM and what was done to free it.
 */
public class JvmMemoryInfo {

    private long heapMemoryUsed;
    /**
     * The accessors are getGetHeapMemoryCommitted and setGetHeapMemoryCommitted, so bean
     * introspection exposes the property as getHeapMemoryCommitted. Renaming the field or its
     * accessors changes that name.
     */
    private long getHeapMemoryCommitted;
    /**
     * The rate is stored as given; nothing here derives it from the used and committed values.
     */
    private double memoryUsageRate;
    private int threadCount;
    /**
     * Session clearing is recorded as a string, while forceGC is only a flag.
     */
    private String clearSession;
    private boolean forceGC;

    public long getHeapMemoryUsed() {
        return heapMemoryUsed;
    }

    public void setHeapMemoryUsed(long heapMemoryUsed) {
        this.heapMemoryUsed = heapMemoryUsed;
    }

    public long getGetHeapMemoryCommitted() {
        return getHeapMemoryCommitted;
    }

    public void setGetHeapMemoryCommitted(long getHeapMemoryCommitted) {
        this.getHeapMemoryCommitted = getHeapMemoryCommitted;
    }

    public double getMemoryUsageRate() {
        return memoryUsageRate;
    }

    public void setMemoryUsageRate(double memoryUsageRate) {
        this.memoryUsageRate = memoryUsageRate;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public String getClearSession() {
        return clearSession;
    }

    public void setClearSession(String clearSession) {
        this.clearSession = clearSession;
    }

    public boolean isForceGC() {
        return forceGC;
    }

    public void setForceGC(boolean forceGC) {
        this.forceGC = forceGC;
    }
}
