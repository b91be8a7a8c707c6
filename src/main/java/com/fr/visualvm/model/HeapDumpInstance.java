/*
 * Mutable bean for one node of a heap dump tree: its id, its parent's id, a display name, whether
 * it has children, whether it is a GC root, and its size and retained size. Nothing here links
 * nodes except the two ids.
 */
package com.fr.visualvm.model;

/**
 * A node of a heap dump's instance tree.
 */
public class HeapDumpInstance {

    private long id;
    /**
     * Id of the parent node; the tree is linked by id value, not by object reference.
     */
    private long pId;
    private String name;
    private boolean isParent;
    private boolean gcRoot;
    private long size;
    private long retainedSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getpId() {
        return pId;
    }

    public void setpId(long pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Because the getter is named getIsParent, bean introspection reports the property as
     * isParent, matching the field name.
     */
    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public boolean isGcRoot() {
        return gcRoot;
    }

    public void setGcRoot(boolean gcRoot) {
        this.gcRoot = gcRoot;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getRetainedSize() {
        return retainedSize;
    }

    public void setRetainedSize(long retainedSize) {
        this.retainedSize = retainedSize;
    }
}
