/*
 * Stand-in for FineReport's com.fr.decision.log.MetricBean: one metric of a grouped log search —
 * type count/max/min/average over the field filedName of each group's records (only those whose field value is
 * in filedFilter, when given), shown as name; asc ASC/DESC marks the metric the groups are sorted by.
 */
package com.fr.decision.log;

import java.util.List;

public class MetricBean {

    private String type;
    private String filedName;
    private String name;
    private List<Object> filedFilter;
    private String asc;

    public MetricBean type(String type) {
        this.type = type;
        return this;
    }

    public MetricBean filedName(String filedName) {
        this.filedName = filedName;
        return this;
    }

    public MetricBean name(String name) {
        this.name = name;
        return this;
    }

    public MetricBean filedFilter(List<Object> filedFilter) {
        this.filedFilter = filedFilter;
        return this;
    }

    public MetricBean asc(String asc) {
        this.asc = asc;
        return this;
    }

    public String getType() {
        return type;
    }

    public String getFiledName() {
        return filedName;
    }

    public String getName() {
        return name;
    }

    public List<Object> getFiledFilter() {
        return filedFilter;
    }

    public String getAsc() {
        return asc;
    }
}
