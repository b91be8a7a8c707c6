/*
 * Mutable bean for one thread row: its name, its state as a string, and the time spent running,
 * sleeping, blocked and parked, plus a total. It is separate from java.lang.management.ThreadInfo,
 * which ThreadDumpInfo names in full to avoid the clash.
 */
package com.fr.visualvm.model;

/**
 * A thread of the threads monitor: its state and the time spent in each state.
 */
public class ThreadInfo {

    private String threadName;
    /**
     * The state is plain text, not an enum; the allowed values are up to whoever sets it.
     */
    private String threadState;
    /**
     * The time in each state is stored as given, in the unit of whoever fills it.
     */
    private long runningTime;
    private long sleepingTime;
    private long blockedTime;
    private long parkingTime;
    /**
     * The total is set separately; nothing here checks that it equals the sum of the four state
     * times.
     */
    private long totalTime;

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getThreadState() {
        return threadState;
    }

    public void setThreadState(String threadState) {
        this.threadState = threadState;
    }

    public long getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(long runningTime) {
        this.runningTime = runningTime;
    }

    public long getSleepingTime() {
        return sleepingTime;
    }

    public void setSleepingTime(long sleepingTime) {
        this.sleepingTime = sleepingTime;
    }

    public long getBlockedTime() {
        return blockedTime;
    }

    public void setBlockedTime(long blockedTime) {
        this.blockedTime = blockedTime;
    }

    public long getParkingTime() {
        return parkingTime;
    }

    public void setParkingTime(long parkingTime) {
        this.parkingTime = parkingTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
