/*
 * Stand-in for FineReport's record store behind MetricRegistry.getMetric(): holds the submitted records
 * (any beans) in memory and answers queries over them.
 */
package com.fr.intelli.record;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Metric {

    private final List<Object> records = new CopyOnWriteArrayList<>();

    public void submit(Object record) {
        records.add(record);
    }

    /**
     * The records of that type which meet the condition's restrictions, in the order submitted.
     */
    public <T> List<T> select(Class<T> type, QueryCondition condition) {
        List<T> result = new ArrayList<>();
        for (Object record : records) {
            if (type.isInstance(record) && condition.accept(record)) {
                result.add(type.cast(record));
            }
        }
        return result;
    }

    public <T> DataList<T> find(Class<T> type, QueryCondition condition) {
        List<T> all = condition.sort(select(type, condition));
        return new DataList<>(condition.page(all), all.size());
    }

    /**
     * One row per record (sorted, paged) with the columns' values; or, if a column is aggregated, one row over all matches.
     */
    public ResultSet findWithMetaData(Class<?> type, QueryCondition condition, List<DataColumn> columns) {
        List<?> all = condition.sort(select(type, condition));
        List<Object[]> rows = new ArrayList<>();
        boolean aggregate = false;
        for (DataColumn column : columns) {
            aggregate |= column.getFunc() != null;
        }
        for (Object record : aggregate ? all.subList(0, Math.min(1, all.size())) : condition.page(all)) {
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = columns.get(i).getFunc() == null ? DataColumn.read(record, columns.get(i).getName()) : count(all, columns.get(i));
            }
            rows.add(row);
        }
        String[] names = new String[columns.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = columns.get(i).getName();
        }
        return MemoryResultSet.create(names, rows);
    }

    private static int count(List<?> records, DataColumn column) {
        List<Object> values = new ArrayList<>();
        for (Object record : records) {
            Object value = DataColumn.read(record, column.getName());
            if (value != null) {
                values.add(value);
            }
        }
        return column.isDistinct() ? new HashSet<>(values).size() : values.size();
    }
}
