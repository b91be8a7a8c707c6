/*
 * Serves log search and export for the decision platform's log pages. Search methods turn a
 * restriction into a query condition and pass it either to the metric registry or to the "swift"
 * log search provider. The grouped searches fetch one page, then probe the following page to fill
 * the "list" and "hasNext" result keys. Export methods parse the request's "restriction" JSON
 * parameter, cap it at MAX_EXPORT_NUM rows, run the matching search and stream the rows as JSON
 * lines through exportLog. The only shared state is the lazily created singleton and one static
 * ObjectMapper.
 */
package com.fr.intelli.webservice.log;

import com.fr.base.ServerConfig;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.data.NetworkHelper;
import com.fr.decision.log.DeclareTypeConstants;
import com.fr.decision.log.ExecuteMessage;
import com.fr.decision.log.LogSearchBox;
import com.fr.decision.log.LogSearchProvider;
import com.fr.decision.log.MetricBean;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.system.monitor.controller.FineSystemMonitorController;
import com.fr.decision.webservice.utils.LogDateUtils;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.webservice.log.restriction.BaseLogRestriction;
import com.fr.intelli.webservice.log.restriction.ExecuteLogRestriction;
import com.fr.intelli.webservice.log.restriction.LogRestrictionProvider;
import com.fr.intelli.webservice.log.restriction.OperateLogRestriction;
import com.fr.intelli.webservice.log.restriction.SMSLogRestriction;
import com.fr.log.FineLoggerFactory;
import com.fr.log.message.AbstractMessage;
import com.fr.log.message.EmailMessage;
import com.fr.log.message.SMSMessage;
import com.fr.message.ErrorMessage;
import com.fr.stable.Filter;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.func.SimpleColumnFunc;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IntelliLogService {
    /**
     * Declared volatile so that the double-checked locking in getInstance never lets another
     * thread see a reference to a half-constructed instance.
     */
    private static volatile IntelliLogService instance;
    /**
     * One Jackson mapper does two jobs: it serializes rows in exportLog and parses the
     * "restriction" request parameter in both create*Restriction helpers.
     */
    private static ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Row cap forced onto every restriction built from an export request, replacing whatever count
     * the client sent.
     */
    private static final int MAX_EXPORT_NUM = 10000;
    /**
     * Result-map key holding true when the page after the requested one has at least one row.
     */
    private static final String HAS_NEXT = "hasNext";
    /**
     * Result-map key holding the rows of the requested page, never null in any result built here.
     */
    private static final String LIST = "list";

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from each creating an instance.
     */
    public static  IntelliLogService getInstance() {
        if(instance == null) {
            synchronized (IntelliLogService.class) {
                if(instance == null) {
                    instance = new IntelliLogService();
                }
            }
        }
        return instance;
    }

    /**
     * Writes each element of data as one JSON line ending in CRLF, so a null or empty list still
     * yields an attachment, just an empty one. The whole body is built in memory before a single
     * write, and the stream is then closed. Any exception, including serialization failure, is
     * only logged, so callers never learn the export failed.
     */
    public void exportLog(HttpServletResponse res, List data) {
        try {
            // The name includes the time of day with colons, down to the second, so two exports in
            // the same second get the same file name.
            String fileName =  DateUtils.getDate2Str("yyyy-MM-dd-HH:mm:ss", new Date());
            res.setContentType("text/plain");
            res.setHeader("extension", "log");
            res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".log");

            // The headers are set before the output stream is obtained and written, because
            // headers cannot change once the response body is committed.
            ServletOutputStream outputStream = res.getOutputStream();
            StringBuilder builder = new StringBuilder();
            if (data != null && !data.isEmpty()) {
                for (Object o : data) {
                    builder.append(MAPPER.writeValueAsString(o)).append("\r\n");
                }
            }
            // Encoded with the server's configured charset rather than the platform default, so
            // the bytes match what the server declares elsewhere.
            outputStream.write(builder.toString().getBytes(ServerConfig.getInstance().getServerCharset()));
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public DataList<ErrorMessage> searchErrorLog(BaseLogRestriction restriction) throws Exception {
        return MetricRegistry.getMetric().find(
                ErrorMessage.class,
                restriction.createQueryCondition());
    }

    public DataList<OperateMessage> searchOperateLog(OperateLogRestriction restriction) throws Exception {
        return MetricRegistry.getMetric().find(
                OperateMessage.class,
                restriction.createQueryCondition());
    }

    /**
     * The order is search, then export, then an audit record of the export action. If the search
     * throws, nothing is written or recorded. If exportLog fails, it only logs the error, so the
     * audit record is still submitted.
     */
    public void exportOperateLog(HttpServletRequest req, HttpServletResponse res) throws Exception {

        DataList<OperateMessage> data = searchOperateLog(
                createOperateLogRestriction(req));
        exportLog(res, data.getList());
        //记录导出日志行为
        MetricRegistry.getMetric().submit(
                OperateMessage.build(
                        "Dec-Management_Log",
                        "Dec-Platform_Log_Admin_Log",
                        "",
                        "Dec-Log_Output"));
    }

    public DataList<SMSMessage> getSMSRecords(SMSLogRestriction restriction) throws Exception {
        return MetricRegistry.getMetric().find(
                SMSMessage.class,
                restriction.createQueryCondition()
        );
    }

    public DataList<EmailMessage> searchEmailLog(BaseLogRestriction restriction) throws Exception {
            return MetricRegistry.getMetric().find(
                    EmailMessage.class,
                    restriction.createQueryCondition()
            );

    }

    /**
     * Gathers session visit info from every cluster node whose state is Member. Nodes in any other
     * state are skipped, and a null or empty node list gives an empty result instead of an error.
     */
    public List<Map<String, Object>> getTemplateVisitInfoFromAllNode() throws Exception {
        List<Map<String, Object>> result = new ArrayList<>();
        List<ClusterNode> nodes = ClusterBridge.getView().listNodes(new Filter<ClusterNode>() {
            @Override
            public boolean accept(ClusterNode clusterNode) {
                return clusterNode.getState() == ClusterNodeState.Member;
            }
        });
        if(nodes != null && !nodes.isEmpty()) {
            for(ClusterNode node : nodes) {
                result.addAll(FineSystemMonitorController.getInstance().getVisitInfoFromSession(node.getID()));
            }
        }
        return result;
    }

    /**
     * Returns an empty list when the "swift" provider is absent, so callers cannot tell "no
     * provider" from "no distinct values".
     */
    public List<Object> getDistinctValueByColumn(Class<? extends AbstractMessage> clazz, LogRestrictionProvider restriction, String columnName)
            throws Exception {
        // A null provider here means swift search is unavailable, and every swift-based method
        // falls back to an empty result.
        LogSearchProvider provider = LogSearchBox.fromMarkString("swift");
        if (provider != null) {
            return provider.getDistinctValueByColumn(
                    clazz,
                    restriction.createQueryCondition(),
                    columnName);
        }
        return new ArrayList<>();
    }

    public DataList<ExecuteMessage> searchVisitReportLog(ExecuteLogRestriction restriction) throws Exception {
        return MetricRegistry.getMetric().find(
                ExecuteMessage.class,
                restriction.createQueryCondition());
    }

    public void exportVisitReportLog(HttpServletRequest req, HttpServletResponse res) throws Exception {
        DataList<ExecuteMessage> data = searchVisitReportLog(
                createExecuteLogRestriction(req));
        // Goes through getInstance, which is the same object as this whenever the service was
        // obtained from the singleton.
        getInstance().exportLog(res, data.getList());
    }

    /**
     * Builds one map of daily counts for each day of the month containing restriction.getStart();
     * no other field of the restriction is used. The provider is only checked for presence, and
     * the counts themselves come from the metric registry. Example: a start date in a 30-day month
     * yields 30 maps, where index 0 is day 1 and index 29 is day 30.
     */
    public List<Map<String, Integer>> searchVisitSystemLog(ExecuteLogRestriction restriction) throws Exception {
        List<Map<String, Integer>> result = new ArrayList<>();
        LogSearchProvider provider = LogSearchBox.fromMarkString("swift");
        if (provider != null) {
            Date date = restriction.getStart();
            int year = LogDateUtils.getYearOfDate(date);
            int month = LogDateUtils.getMonthOfDate(date);
            int days = LogDateUtils.getDaysOfMonth(date);
            for(int i = 1; i <= days; i++) {
                Map<String, Integer> map = new HashMap<>();
                Date d = LogDateUtils.createTime(year, month, i);
                // Each day is bounded inclusively from 00:00:00.000 to 23:59:59.999 and compared
                // in epoch milliseconds against the "time" column.
                Date start = LogDateUtils.createTime(d,0, 0, 0, 0);
                Date end = LogDateUtils.createTime(d, 23, 59, 59, 999);
                QueryCondition condition = QueryFactory
                        .create()
                        .addRestriction(RestrictionFactory.and(
                                RestrictionFactory.gte("time", start.getTime()),
                                RestrictionFactory.lte("time", end.getTime())));
                List<DataColumn> dataColumns = new ArrayList<>();
                // The order of the columns fixes the result indices: 1 is the total row count, 2
                // the distinct tname count and 3 the distinct username count.
                dataColumns.add(new DataColumn("id", "", SimpleColumnFunc.COUNT));
                dataColumns.add(new DataColumn("tname", "distinct", SimpleColumnFunc.COUNT));
                dataColumns.add(new DataColumn("username", "distinct", SimpleColumnFunc.COUNT));
                ResultSet resultSet = MetricRegistry.getMetric().findWithMetaData(ExecuteMessage.class, condition, dataColumns);
                // Only the first row is read; if there is none, the day is reported as all zeros
                // instead of being left out, so the list length always equals the number of days.
                if(resultSet.next()) {
                    map.put("totalNum", resultSet.getInt(1));
                    map.put("templateNum", resultSet.getInt(2));
                    map.put("userNum", resultSet.getInt(3));
                } else {
                    map.put("totalNum", 0);
                    map.put("templateNum", 0);
                    map.put("userNum", 0);
                }
                // Closed on each iteration, because one result set is opened per day.
                resultSet.close();
                result.add(map);
            }
        }
        return result;
    }

    /**
     * Groups execute records by username with the view, export, print and total counts, and
     * returns one page plus a flag for whether another page follows.
     */
    public Map<String, Object> searchUserBehaviorLog(ExecuteLogRestriction restriction) throws Exception {
        LogSearchProvider provider = LogSearchBox.fromMarkString("swift");
        Map<String, Object> result = new HashMap<>();
        if (provider != null) {
            QueryCondition queryCondition = restriction.createQueryCondition();
            DataList<Map<String, Object>> data = provider.groupByColumn(
                    ExecuteMessage.class,
                    queryCondition,
                    createTypeMetrics(),
                    "username");
            // Reuses the same condition, moved forward by one page, to probe for a next page.
            // Example: skip 20 and count 10 fetch rows 20 to 29, then the probe runs with skip 30,
            // and any row it returns sets hasNext to true.
            queryCondition.skip(queryCondition.getSkip() + queryCondition.getCount());
            DataList<Map<String, Object>> nextData = provider.groupByColumn(
                    ExecuteMessage.class,
                    queryCondition,
                    createTypeMetrics(),
                    "username");
            // An empty DataList is replaced by a fresh empty list, so the "list" value is always a
            // usable list.
            result.put(LIST, data.isEmpty() ? new ArrayList<Map<String, Object>>() : data.getList());
            result.put(HAS_NEXT, !nextData.isEmpty());
        } else {
            result.put(LIST, new ArrayList<Map<String, Object>>());
            result.put(HAS_NEXT, false);
        }
        return result;
    }

    public void exportUserBehaviorLog(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> data = searchUserBehaviorLog(createExecuteLogRestriction(req));
        // Only the "list" page is exported and "hasNext" is dropped. Because the count was forced
        // to MAX_EXPORT_NUM, that page holds up to 10000 groups from the client's skip onward.
        getInstance().exportLog(res, (List) data.get(LIST));
    }

    /**
     * Same page-and-probe scheme as searchUserBehaviorLog, but groups by the tname and displayName
     * pair instead of by username.
     */
    public Map<String, Object> searchDrillUserBehaviorLog(ExecuteLogRestriction restriction) throws Exception {
        LogSearchProvider provider = LogSearchBox.fromMarkString("swift");
        Map<String, Object> result = new HashMap<>();
        if (provider != null) {
            List<String> columnNames = new ArrayList<>();
            columnNames.add("tname");
            columnNames.add("displayName");
            QueryCondition queryCondition = restriction.createQueryCondition();
            DataList<Map<String, Object>> data = provider.groupByColumns(
                    ExecuteMessage.class,
                    queryCondition,
                    createTypeMetrics(),
                    columnNames);
            queryCondition.skip(queryCondition.getSkip() + queryCondition.getCount());
            DataList<Map<String, Object>> nextData = provider.groupByColumns(
                    ExecuteMessage.class,
                    queryCondition,
                    createTypeMetrics(),
                    columnNames);
            result.put(LIST, data.isEmpty() ? new ArrayList<Map<String, Object>>() : data.getList());
            result.put(HAS_NEXT, !nextData.isEmpty());
        } else {
            result.put(LIST, new ArrayList<Map<String, Object>>());
            result.put(HAS_NEXT, false);
        }
        return result;
    }

    public void exportDrillUserBehaviorLog(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> data = searchDrillUserBehaviorLog(createExecuteLogRestriction(req));
        getInstance().exportLog(res, (List) data.get(LIST));
    }

    /**
     * Delegates to groupByMetrics with consume and memory aggregates, whose sort order comes from
     * the restriction. Without the swift provider it returns the same empty page shape as the
     * other grouped searches.
     */
    public Map<String, Object> searchPerformanceLog(ExecuteLogRestriction restriction) throws Exception {
        LogSearchProvider provider = LogSearchBox.fromMarkString("swift");
        Map<String, Object> result = new HashMap<>();
        if (provider != null) {
            return groupByMetrics(
                    restriction,
                    provider,
                    createPerformanceMetrics(restriction));
        }
        result.put(LIST, new ArrayList<Map<String, Object>>());
        result.put(HAS_NEXT, false);
        return result;
    }

    public void exportPerformanceLog(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> data = searchPerformanceLog(createExecuteLogRestriction(req));
        getInstance().exportLog(res, (List) data.get(LIST));
    }

    /**
     * Groups by template with the view, export, print and total count metrics. The result shape is
     * identical to searchPerformanceLog, so both exports share the handling of the "list" key.
     */
    public Map<String, Object> searchReportFrequencyLog(ExecuteLogRestriction restriction) throws Exception {
        LogSearchProvider provider = LogSearchBox.fromMarkString("swift");
        Map<String, Object> result = new HashMap<>();
        if (provider != null) {
            return groupByMetrics(
                    restriction,
                    provider,
                    createTypeMetrics());
        }
        result.put(LIST, new ArrayList<Map<String, Object>>());
        result.put(HAS_NEXT, false);
        return result;
    }

    public void exportReportFrequencyLog(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> data = searchReportFrequencyLog(createExecuteLogRestriction(req));
        getInstance().exportLog(res, (List) data.get(LIST));
    }


    /**
     * Maps each record type's mark to a key made by prefixing its type string with "Fine-Engine_".
     * If two types share a mark, the later one in values() order overwrites the earlier.
     */
    public Map<Short, String> getExecuteType() {
        Map<Short, String> map = new HashMap<>();
        DeclareRecordType[] types = DeclareRecordType.values();
        for(DeclareRecordType type : types) {
            map.put(type.getTypeMark(), "Fine-Engine_" + type.getTypeString());
        }
        return map;
    }

    /**
     * Shared page-and-probe query for the template-grouped searches. The same metrics list is
     * passed to both provider calls, and the condition's skip is advanced by its count between
     * them.
     */
    private Map<String, Object> groupByMetrics(ExecuteLogRestriction restriction, LogSearchProvider provider,
                                               List<MetricBean> metrics) throws Exception {
        Map<String, Object> result = new HashMap<>();
        List<String> columnNames = new ArrayList<>();
        columnNames.add("tname");
        columnNames.add("displayName");
        QueryCondition queryCondition = restriction.createQueryCondition();
        DataList<Map<String, Object>> data = provider.groupByColumns(
                ExecuteMessage.class,
                queryCondition,
                metrics,
                columnNames);
        queryCondition.skip(queryCondition.getSkip() + queryCondition.getCount());
        DataList<Map<String, Object>> nextData = provider.groupByColumns(
                ExecuteMessage.class,
                queryCondition,
                metrics,
                columnNames);
        result.put(LIST, data.isEmpty() ? new ArrayList<Map<String, Object>>() : data.getList());
        result.put(HAS_NEXT, !nextData.isEmpty());
        return result;
    }

    /**
     * Builds a new list on each call with three counts over the "type" column, each filtered to
     * one group of declare types, plus an unfiltered totalNum count. Only totalNum carries an
     * order, which is descending, so groups come back by total use.
     */
    private List<MetricBean> createTypeMetrics() {
        List<MetricBean> metrics = new ArrayList<>();
        metrics.add(new MetricBean().type("count").filedName("type").name("viewNum").filedFilter(intArray2List(DeclareTypeConstants.VIEW_TYPES)));
        metrics.add(new MetricBean().type("count").filedName("type").name("exportNum").filedFilter(intArray2List(DeclareTypeConstants.EXPORT_TYPES)));
        metrics.add(new MetricBean().type("count").filedName("type").name("printNum").filedFilter(intArray2List(DeclareTypeConstants.PRINT_TYPES)));
        metrics.add(new MetricBean().type("count").filedName("type").name("totalNum").asc("DESC"));
        return metrics;
    }

    /**
     * Builds the max, min and average consume metrics and the average memory metric. The one named
     * by restriction.getSortBy() gets the ascending or descending order. If sortBy matches none of
     * the four names, the direction goes onto a fresh bean that is never added to the list, so no
     * returned metric carries an order.
     */
    private List<MetricBean> createPerformanceMetrics(ExecuteLogRestriction restriction) {
        List<MetricBean> metrics = new ArrayList<>();
        MetricBean max = new MetricBean().type("max").filedName("consume").name("maxConsume");
        MetricBean min = new MetricBean().type("min").filedName("consume").name("minConsume");
        MetricBean averageConsume = new MetricBean().type("average").filedName("consume").name("averageConsume");
        MetricBean averageMemory = new MetricBean().type("average").filedName("memory").name("averageMemory");
        MetricBean sort = new MetricBean();
        if("maxConsume".equals(restriction.getSortBy())) {
            sort = max;
        } else if("minConsume".equals(restriction.getSortBy())) {
            sort = min;
        } else if("averageConsume".equals(restriction.getSortBy())) {
            sort = averageConsume;
        } else if("averageMemory".equals(restriction.getSortBy())) {
            sort = averageMemory;
        }
        if(restriction.isDesc()) {
            sort.asc("DESC");
        } else {
            sort.asc("ASC");
        }
        metrics.add(max);
        metrics.add(min);
        metrics.add(averageConsume);
        metrics.add(averageMemory);
        return metrics;
    }


    /**
     * Boxes each int into an Integer in the original order, because filedFilter takes a List of
     * Object rather than an int array.
     */
    private List<Object> intArray2List(int[] array) {
        List<Object> list = new ArrayList<>();
        for(int i : array) {
            list.add(i);
        }
        return list;
    }

    /**
     * Parses the "restriction" request parameter as JSON into the restriction type; a malformed
     * value makes readValue throw, and the export is aborted before any output is written.
     */
    private ExecuteLogRestriction createExecuteLogRestriction(HttpServletRequest req) throws Exception {
        String value = NetworkHelper.getHTTPRequestParameter(req, "restriction");
        ExecuteLogRestriction logRestriction = MAPPER.readValue(value,ExecuteLogRestriction.class);
        logRestriction.setCount(MAX_EXPORT_NUM);
        return logRestriction;
    }

    private OperateLogRestriction createOperateLogRestriction(HttpServletRequest req) throws Exception {
        String value = NetworkHelper.getHTTPRequestParameter(req, "restriction");
        OperateLogRestriction logRestriction = MAPPER.readValue(value,OperateLogRestriction.class);
        logRestriction.setCount(MAX_EXPORT_NUM);
        return logRestriction;
    }
}
