/*
 * Builds a query condition that keeps records whose time field lies between start and end, then
 * applies skip and count paging. Callers fill the fields through the setters before calling
 * createQueryCondition.
 */
package com.fr.intelli.webservice.log.restriction;

import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.Date;

/**
 * 日志查询条件: 时间段 start..end (含两端), 分页 skip/count
 */
public class BaseLogRestriction implements LogRestrictionProvider {

    /**
     * Name of the field that both time bounds are applied to.
     */
    private static final String TIME = "time";

    private Date start;
    private Date end;
    private int skip;
    private int count;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public QueryCondition createQueryCondition() {
        // Both bounds are always added, even when start or end was never set and is still null.
        // Paging is applied after the restriction.
        return QueryFactory.create()
                .addRestriction(RestrictionFactory.and(
                        RestrictionFactory.gte(TIME, start),
                        RestrictionFactory.lte(TIME, end)))
                .skip(skip)
                .count(count);
    }
}
