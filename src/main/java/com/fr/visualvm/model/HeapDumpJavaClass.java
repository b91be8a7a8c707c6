/*
 * Mutable bean for one class in a heap dump: its id, name, size, instance count and retained size,
 * set and read through plain accessors.
 */
package com.fr.visualvm.model;

/**
 * A class of a heap dump.
 */
public class HeapDumpJavaClass {

    private long id;
    private String name;
    private long size;
    /**
     * Unlike the size fields, which are longs, the instance count is an int.
     */
    private int instancesCount;
    private long retainedSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getInstancesCount() {
        return instancesCount;
    }

    public void setInstancesCount(int instancesCount) {
        this.instancesCount = instancesCount;
    }

    public long getRetainedSize() {
        return retainedSize;
    }

    public void setRetainedSize(long retainedSize) {
        this.retainedSize = retainedSize;
    }
}
