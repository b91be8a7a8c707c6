/*
 * Plain bean for one histogram row: a class name, its byte and instance totals, and each total's
 * share. It is filled by setters and read by getters.
 */
package com.fr.visualvm.model;

/**
 * A class of the memory sampler's histogram page.
 */
public class ClassInfo {

    private String name;
    /**
     * Bytes and instances are longs, stored as given.
     */
    private long bytes;
    private long instances;
    /**
     * The percentages are stored as given; this class neither computes them nor checks them
     * against the totals.
     */
    private double bytesPercent;
    private double instancesPercent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public long getInstances() {
        return instances;
    }

    public void setInstances(long instances) {
        this.instances = instances;
    }

    public double getBytesPercent() {
        return bytesPercent;
    }

    public void setBytesPercent(double bytesPercent) {
        this.bytesPercent = bytesPercent;
    }

    public double getInstancesPercent() {
        return instancesPercent;
    }

    public void setInstancesPercent(double instancesPercent) {
        this.instancesPercent = instancesPercent;
    }
}
