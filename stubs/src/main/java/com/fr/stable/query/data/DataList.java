/*
 * Stand-in for FineReport's com.fr.stable.query.data.DataList: one page of a query's results and the number of all matches.
 */
package com.fr.stable.query.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class DataList<T> {

    private final List<T> list;
    private final long totalCount;

    public DataList(List<T> list, long totalCount) {
        this.list = list;
        this.totalCount = totalCount;
    }

    public List<T> getList() {
        return list;
    }

    public long getTotalCount() {
        return totalCount;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return list.isEmpty();
    }
}
