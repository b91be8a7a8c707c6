/*
 * Mutable bean for one sample of JVM figures: heap and permgen capacity, max, used and usage rate;
 * process CPU time, uptime and CPU usage rate; thread counts; and class load and unload counts.
 * Each value is stored as given and read back through its getter. None is computed or checked
 * against the others here, so a rate need not agree with its used and capacity values. Callers
 * fill every field through the setters before handing the object on, for example to
 * VisualVMSocketIOManager.sendMessageToMonitor.
 */
package com.fr.visualvm.model;

/**
 * One poll of the monitor: heap, metaspace, CPU, threads and classes.
 */
public class MonitoredValues {

    /**
     * Heap capacity, max and used are raw longs; this class fixes no unit.
     */
    private long heapCapacity;
    private long heapMax;
    private long heapUsed;
    /**
     * The heap rate is stored on its own, independent of the three heap values above; its scale is
     * left to whoever fills it.
     */
    private double heapUsageRate;
    /**
     * The permgen fields mirror the heap fields: capacity, max, used, and a separately stored
     * rate.
     */
    private long permgenCapacity;
    private long permgenMax;
    private long permgenUsed;
    private double permgenUsageRate;
    /**
     * Process CPU time and uptime are kept side by side as raw longs. cpuUsageRate is stored
     * separately rather than derived from them here.
     */
    private long processCpuTime;
    private long upTime;
    private double cpuUsageRate;
    /**
     * Total, daemon, peak and started thread counts are all longs set independently; nothing
     * enforces daemon <= total or total <= peak.
     */
    private long totalThreads;
    private long daemonThreads;
    private long peakThreads;
    private long startedThreads;
    /**
     * Class counters: the totals loaded and unloaded, and separately the shared loaded and
     * unloaded counts.
     */
    private long totalLoaded;
    private long totalUnloaded;
    private long sharedLoaded;
    private long sharedUnloaded;

    public long getHeapCapacity() {
        return heapCapacity;
    }

    public void setHeapCapacity(long heapCapacity) {
        this.heapCapacity = heapCapacity;
    }

    public long getHeapMax() {
        return heapMax;
    }

    public void setHeapMax(long heapMax) {
        this.heapMax = heapMax;
    }

    public long getHeapUsed() {
        return heapUsed;
    }

    public void setHeapUsed(long heapUsed) {
        this.heapUsed = heapUsed;
    }

    public double getHeapUsageRate() {
        return heapUsageRate;
    }

    public void setHeapUsageRate(double heapUsageRate) {
        this.heapUsageRate = heapUsageRate;
    }

    public long getPermgenCapacity() {
        return permgenCapacity;
    }

    public void setPermgenCapacity(long permgenCapacity) {
        this.permgenCapacity = permgenCapacity;
    }

    public long getPermgenMax() {
        return permgenMax;
    }

    public void setPermgenMax(long permgenMax) {
        this.permgenMax = permgenMax;
    }

    public long getPermgenUsed() {
        return permgenUsed;
    }

    public void setPermgenUsed(long permgenUsed) {
        this.permgenUsed = permgenUsed;
    }

    public double getPermgenUsageRate() {
        return permgenUsageRate;
    }

    public void setPermgenUsageRate(double permgenUsageRate) {
        this.permgenUsageRate = permgenUsageRate;
    }

    public long getProcessCpuTime() {
        return processCpuTime;
    }

    public void setProcessCpuTime(long processCpuTime) {
        this.processCpuTime = processCpuTime;
    }

    public long getUpTime() {
        return upTime;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public double getCpuUsageRate() {
        return cpuUsageRate;
    }

    public void setCpuUsageRate(double cpuUsageRate) {
        this.cpuUsageRate = cpuUsageRate;
    }

    public long getTotalThreads() {
        return totalThreads;
    }

    public void setTotalThreads(long totalThreads) {
        this.totalThreads = totalThreads;
    }

    public long getDaemonThreads() {
        return daemonThreads;
    }

    public void setDaemonThreads(long daemonThreads) {
        this.daemonThreads = daemonThreads;
    }

    public long getPeakThreads() {
        return peakThreads;
    }

    public void setPeakThreads(long peakThreads) {
        this.peakThreads = peakThreads;
    }

    public long getStartedThreads() {
        return startedThreads;
    }

    public void setStartedThreads(long startedThreads) {
        this.startedThreads = startedThreads;
    }

    public long getTotalLoaded() {
        return totalLoaded;
    }

    public void setTotalLoaded(long totalLoaded) {
        this.totalLoaded = totalLoaded;
    }

    public long getTotalUnloaded() {
        return totalUnloaded;
    }

    public void setTotalUnloaded(long totalUnloaded) {
        this.totalUnloaded = totalUnloaded;
    }

    public long getSharedLoaded() {
        return sharedLoaded;
    }

    public void setSharedLoaded(long sharedLoaded) {
        this.sharedLoaded = sharedLoaded;
    }

    public long getSharedUnloaded() {
        return sharedUnloaded;
    }

    public void setSharedUnloaded(long sharedUnloaded) {
        this.sharedUnloaded = sharedUnloaded;
    }
}
