package com.fr.visualvm.model;

/**
 * A thread dump as text and the file it was written to.
 */
public class ThreadDumpBasic {

    private String filePath;
    private String threadDump;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThreadDump() {
        return threadDump;
    }

    public void setThreadDump(String threadDump) {
        this.threadDump = threadDump;
    }
}
