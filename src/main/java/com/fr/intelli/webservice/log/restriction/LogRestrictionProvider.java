/*
 * A single-method contract for any object that can turn itself into a QueryCondition for log
 * lookup.
 */
package com.fr.intelli.webservice.log.restriction;

import com.fr.stable.query.condition.QueryCondition;

/**
 * 日志查询条件
 */
public interface LogRestrictionProvider {

    QueryCondition createQueryCondition();
}
