/*
 * Mutable bean for one node of a call tree: a string id, its parent's id, a display name, a child
 * flag, a call count, and total and CPU times.
 */
package com.fr.visualvm.model;

/**
 * A node of the CPU sampler's call tree.
 */
public class MethodCallNode {

    /**
     * Ids here are strings, unlike the long ids of heap dump nodes.
     */
    private String id;
    /**
     * Parent link by id value; nodes hold no references to each other.
     */
    private String pId;
    private String nodeName;
    private boolean isParent;
    /**
     * The accessors getnCalls and setnCalls keep the lowercase n, so bean introspection names the
     * property nCalls.
     */
    private int nCalls;
    private long totalTime;
    private long totalCpuTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Because the getter is named getIsParent, bean introspection reports the property as
     * isParent.
     */
    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public int getnCalls() {
        return nCalls;
    }

    public void setnCalls(int nCalls) {
        this.nCalls = nCalls;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getTotalCpuTime() {
        return totalCpuTime;
    }

    public void setTotalCpuTime(long totalCpuTime) {
        this.totalCpuTime = totalCpuTime;
    }
}
