/*
 * Bundles one page of ClassInfo rows with totals for the whole heap, so a client can show that
 * page next to the overall figures.
 */
package com.fr.visualvm.model;

import java.util.List;

/**
 * One push of the memory sampler: a page of classes and the heap totals.
 */
public class HeapInfo {

    /**
     * Holds only the page of classes, so its size can be smaller than totalClasses.
     */
    private List<ClassInfo> classInfos;
    private long totalBytes;
    private long totalInstances;
    /**
     * Count of all classes, independent of how many entries classInfos holds.
     */
    private long totalClasses;

    public List<ClassInfo> getClassInfos() {
        return classInfos;
    }

    public void setClassInfos(List<ClassInfo> classInfos) {
        this.classInfos = classInfos;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getTotalInstances() {
        return totalInstances;
    }

    public void setTotalInstances(long totalInstances) {
        this.totalInstances = totalInstances;
    }

    public long getTotalClasses() {
        return totalClasses;
    }

    public void setTotalClasses(long totalClasses) {
        this.totalClasses = totalClasses;
    }
}
