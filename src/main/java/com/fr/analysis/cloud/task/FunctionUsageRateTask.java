/*
 * Exports the recorded FocusPoint metric rows whose time falls between two bounds taken from
 * DateUtils, as an in-memory data model holding only the id and time columns. export builds a
 * query condition and a column list from COLUMNS, runs the query through MetricRegistry and wraps
 * the result. Any exception is logged, and the empty data model is returned in its place, so
 * callers get a model rather than an exception.
 */
package com.fr.analysis.cloud.task;

import com.fr.analysis.cloud.AnalysisExportTask;
import com.fr.analysis.cloud.DateUtils;
import com.fr.analysis.cloud.data.SimpleMemCachedDataModel;
import com.fr.general.data.DataModel;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能使用情况
 */
public class FunctionUsageRateTask implements AnalysisExportTask {
    private static final long serialVersionUID = -5446537863618255519L;

    /**
     * One constant names both the filtered field and the selected column, so the filter and the
     * output always refer to the same field.
     */
    private static final String TIME = "time";

    /**
     * These columns are fetched, in this order, and they become the exported columns.
     */
    private static final String[] COLUMNS = {
            "id",
            TIME
    };

    @Override
    public String getName() {
        return "functionusagerate";
    }

    @Override
    public DataModel export() {
        try {
            QueryCondition condition = QueryFactory.create();
            // The lower bound is inclusive (gte) and the upper bound is exclusive (lt); both are
            // compared as epoch milliseconds from Date.getTime().
            condition.addRestriction(RestrictionFactory.and(RestrictionFactory.gte(TIME, DateUtils.getPrevMonthFirst().getTime()), RestrictionFactory.lt(TIME, DateUtils.getPrevMonthLast().getTime())));
            List<DataColumn> dataColumns = new ArrayList<DataColumn>();
            for (String column : COLUMNS) {
                dataColumns.add(new DataColumn(column));
            }
            return new SimpleMemCachedDataModel(MetricRegistry.getMetric().findWithMetaData(FocusPoint.class, condition, dataColumns));
        } catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return DataModel.EMPTY_DATAMODEL;
    }
}
