/*
 * Mutable bean pairing a GC root's kind string with the heap dump node it points to and a stack
 * trace array.
 */
package com.fr.visualvm.model;

/**
 * A GC root of a heap dump.
 */
public class ThreadGCRoot {

    private String kind;
    /**
     * The node is held by reference as a full HeapDumpInstance, not by id.
     */
    private HeapDumpInstance instance;
    /**
     * The array is stored by reference, not copied, and stays null until setStackTrace is called.
     */
    private StackTraceElement[] stackTrace;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public HeapDumpInstance getInstance() {
        return instance;
    }

    public void setInstance(HeapDumpInstance instance) {
        this.instance = instance;
    }

    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(StackTraceElement[] stackTrace) {
        this.stackTrace = stackTrace;
    }
}
