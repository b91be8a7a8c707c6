/*
 * Adds an optional sort on a named field to the time-range and paging condition built by the base
 * class.
 */
package com.fr.intelli.webservice.log.restriction;

import com.fr.stable.query.condition.QueryCondition;

/**
 * 模板执行日志查询条件: 时间段与分页, 按 sortBy 排序 (desc 降序)
 */
public class ExecuteLogRestriction extends BaseLogRestriction {

    private String sortBy;
    private boolean desc;

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    @Override
    public QueryCondition createQueryCondition() {
        QueryCondition condition = super.createQueryCondition();
        // With no sortBy, the condition keeps the base query's order, and desc has no effect. The
        // sort is added to the condition the base class already built.
        if (sortBy != null) {
            condition.addSort(sortBy, desc);
        }
        return condition;
    }
}
