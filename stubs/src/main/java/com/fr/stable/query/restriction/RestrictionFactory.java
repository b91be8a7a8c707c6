/*
 * Stand-in for FineReport's com.fr.stable.query.restriction.RestrictionFactory: restrictions on the columns of records.
 */
package com.fr.stable.query.restriction;

import com.fr.stable.query.data.DataColumn;

public class RestrictionFactory {

    public static Restriction and(Restriction... restrictions) {
        return record -> {
            for (Restriction restriction : restrictions) {
                if (!restriction.accept(record)) {
                    return false;
                }
            }
            return true;
        };
    }

    public static Restriction gte(String column, Object value) {
        return record -> DataColumn.compare(DataColumn.read(record, column), value) >= 0;
    }

    public static Restriction lte(String column, Object value) {
        return record -> DataColumn.compare(DataColumn.read(record, column), value) <= 0;
    }

    public static Restriction lt(String column, Object value) {
        return record -> DataColumn.compare(DataColumn.read(record, column), value) < 0;
    }
}
