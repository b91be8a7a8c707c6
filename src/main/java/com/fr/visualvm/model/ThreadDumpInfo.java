/*
 * Holds an array of java.lang.management.ThreadInfo entries. It uses the fully qualified name
 * because this package has its own ThreadInfo class.
 */
package com.fr.visualvm.model;

/**
 * Every thread of this JVM.
 */
public class ThreadDumpInfo {

    private java.lang.management.ThreadInfo[] threadDumpInfos;

    public java.lang.management.ThreadInfo[] getThreadDumpInfos() {
        return threadDumpInfos;
    }

    public void setThreadDumpInfos(java.lang.management.ThreadInfo[] threadDumpInfos) {
        this.threadDumpInfos = threadDumpInfos;
    }
}
