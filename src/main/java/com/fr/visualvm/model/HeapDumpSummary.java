/*
 * Mutable bean for the totals of one heap dump: when it was taken, live bytes, classes and
 * instances, the counts of class loaders, GC roots and finalizers, and the path of the dump file.
 * Every value is stored exactly as its setter receives it.
 */
package com.fr.visualvm.model;

/**
 * The summary of a heap dump.
 */
public class HeapDumpSummary {

    /**
     * The time is kept as a preformatted string, not a date; no format is applied here.
     */
    private String time;
    private long totalLiveBytes;
    /**
     * Classes, class loaders and GC roots are counted as ints, while bytes, instances and
     * finalizers are longs.
     */
    private int totalLiveClasses;
    private long totalLiveInstances;
    private int classLoaders;
    private int gcRoots;
    private long finalizers;
    /**
     * File-system path of the dump, stored as given.
     */
    private String filePath;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTotalLiveBytes() {
        return totalLiveBytes;
    }

    public void setTotalLiveBytes(long totalLiveBytes) {
        this.totalLiveBytes = totalLiveBytes;
    }

    public int getTotalLiveClasses() {
        return totalLiveClasses;
    }

    public void setTotalLiveClasses(int totalLiveClasses) {
        this.totalLiveClasses = totalLiveClasses;
    }

    public long getTotalLiveInstances() {
        return totalLiveInstances;
    }

    public void setTotalLiveInstances(long totalLiveInstances) {
        this.totalLiveInstances = totalLiveInstances;
    }

    public int getClassLoaders() {
        return classLoaders;
    }

    public void setClassLoaders(int classLoaders) {
        this.classLoaders = classLoaders;
    }

    public int getGcRoots() {
        return gcRoots;
    }

    public void setGcRoots(int gcRoots) {
        this.gcRoots = gcRoots;
    }

    public long getFinalizers() {
        return finalizers;
    }

    public void setFinalizers(long finalizers) {
        this.finalizers = finalizers;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
