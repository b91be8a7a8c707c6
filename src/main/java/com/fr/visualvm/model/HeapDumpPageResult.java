package com.fr.visualvm.model;

import java.util.List;

/**
 * A page of a heap dump's rows and how many rows are left after it.
 */
public class HeapDumpPageResult {

    private List<?> data;
    private long left;

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
    }

    public long getLeft() {
        return left;
    }

    public void setLeft(long left) {
        this.left = left;
    }
}
