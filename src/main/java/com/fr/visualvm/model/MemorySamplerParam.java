package com.fr.visualvm.model;

/**
 * How a memory sampler client wants the classes: sorted by "bytes" or by instances, ascending or not, which page of what size.
 */
public class MemorySamplerParam {

    private String sortBy;
    private boolean asc;
    private int pageNo;
    private int pageSize;

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
