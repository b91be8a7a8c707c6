/*
 * Stand-in for FineReport's com.fr.stable.query.QueryFactory: makes the conditions of a record-store query.
 */
package com.fr.stable.query;

import com.fr.stable.query.condition.QueryCondition;

public class QueryFactory {

    public static QueryCondition create() {
        return new QueryCondition();
    }
}
