/*
 * Stand-in for FineReport's com.fr.decision.log.LogSearchProvider (its "swift" provider): distinct values and grouped
 * metrics over the records of the host's record store that meet a query condition; the condition's skip and count
 * page the values or groups.
 */
package com.fr.decision.log;

import com.fr.intelli.record.MetricRegistry;
import com.fr.log.message.AbstractMessage;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogSearchProvider {

    public List<Object> getDistinctValueByColumn(Class<? extends AbstractMessage> type, QueryCondition condition, String column) {
        Set<Object> values = new LinkedHashSet<>();
        for (Object record : MetricRegistry.getMetric().select(type, condition)) {
            values.add(DataColumn.read(record, column));
        }
        return condition.page(new ArrayList<>(values));
    }

    public DataList<Map<String, Object>> groupByColumn(Class<?> type, QueryCondition condition, List<MetricBean> metrics, String column) {
        return groupByColumns(type, condition, metrics, Collections.singletonList(column));
    }

    public DataList<Map<String, Object>> groupByColumns(Class<?> type, QueryCondition condition, List<MetricBean> metrics, List<String> columns) {
        Map<List<Object>, List<Object>> groups = new LinkedHashMap<>();
        for (Object record : MetricRegistry.getMetric().select(type, condition)) {
            List<Object> key = new ArrayList<>();
            for (String column : columns) {
                key.add(DataColumn.read(record, column));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(record);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<List<Object>, List<Object>> group : groups.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.size(); i++) {
                row.put(columns.get(i), group.getKey().get(i));
            }
            for (MetricBean metric : metrics) {
                row.put(metric.getName(), compute(metric, group.getValue()));
            }
            rows.add(row);
        }
        for (MetricBean metric : metrics) {
            if (metric.getAsc() != null) {
                int sign = "DESC".equalsIgnoreCase(metric.getAsc()) ? -1 : 1;
                rows.sort((a, b) -> sign * DataColumn.compare(a.get(metric.getName()), b.get(metric.getName())));
                break;
            }
        }
        return new DataList<>(condition.page(rows), rows.size());
    }

    private static Object compute(MetricBean metric, List<Object> records) {
        List<Object> values = new ArrayList<>();
        for (Object record : records) {
            Object value = DataColumn.read(record, metric.getFiledName());
            if (value != null && (metric.getFiledFilter() == null || contains(metric.getFiledFilter(), value))) {
                values.add(value);
            }
        }
        switch (metric.getType()) {
            case "count":
                return values.size();
            case "max":
                return values.isEmpty() ? null : Collections.max(values, DataColumn::compare);
            case "min":
                return values.isEmpty() ? null : Collections.min(values, DataColumn::compare);
            case "average":
                double sum = 0;
                for (Object value : values) {
                    sum += ((Number) value).doubleValue();
                }
                return values.isEmpty() ? null : sum / values.size();
            default:
                throw new IllegalArgumentException("Unknown metric type " + metric.getType());
        }
    }

    private static boolean contains(List<Object> filter, Object value) {
        for (Object item : filter) {
            if (DataColumn.compare(item, value) == 0) {
                return true;
            }
        }
        return false;
    }
}
