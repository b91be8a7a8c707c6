/*
 * Stand-in for FineReport's com.fr.stable.query.condition.QueryCondition: the restrictions a record must meet,
 * the column to sort by and the page (skip, count; count -1: all) of a record-store query.
 */
package com.fr.stable.query.condition;

import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;

public class QueryCondition {

    private final List<Restriction> restrictions = new ArrayList<>();
    private String sortColumn;
    private boolean desc;
    private long skip;
    private long count = -1;

    public QueryCondition addRestriction(Restriction restriction) {
        restrictions.add(restriction);
        return this;
    }

    public QueryCondition addSort(String column, boolean desc) {
        this.sortColumn = column;
        this.desc = desc;
        return this;
    }

    public QueryCondition skip(long skip) {
        this.skip = skip;
        return this;
    }

    public QueryCondition count(long count) {
        this.count = count;
        return this;
    }

    public long getSkip() {
        return skip;
    }

    public long getCount() {
        return count;
    }

    public boolean accept(Object record) {
        return RestrictionFactory.and(restrictions.toArray(new Restriction[0])).accept(record);
    }

    public <T> List<T> sort(List<T> records) {
        if (sortColumn != null) {
            records.sort((a, b) -> (desc ? -1 : 1) * DataColumn.compare(DataColumn.read(a, sortColumn), DataColumn.read(b, sortColumn)));
        }
        return records;
    }

    public <T> List<T> page(List<T> records) {
        int from = (int) Math.min(skip, records.size());
        int to = count < 0 ? records.size() : (int) Math.min(from + count, records.size());
        return new ArrayList<>(records.subList(from, to));
    }
}
