/*
 * Runs each cloud analysis export task and flattens the DataModel it returns into a list of rows,
 * with column names as the first row, so that a whole table can be compared in one assertion. The
 * expected month is computed from the current clock as yyyyMM, and DateUtils supplies the bounds
 * of last month for the usage records. A separate test checks that SimpleMemCachedDataModel keeps
 * a result set's names and values after the set is closed.
 */
package com.fr.analysis.cloud;

import com.fr.analysis.cloud.data.SimpleMemCachedDataModel;
import com.fr.analysis.cloud.task.FunctionUsageRateTask;
import com.fr.analysis.cloud.task.PackageInfoExportTask;
import com.fr.analysis.cloud.task.WebContainerInfoExportTask;
import com.fr.general.data.DataModel;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MemoryResultSet;
import com.fr.intelli.record.MetricRegistry;
import org.junit.Test;

import java.io.File;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CloudAnalysisExportTest {

    @Test
    public void packageTaskExportsAppNameIdAndLastMonth() {
        // The expected name and id are set before the export and cleared right after it, so later
        // tests do not see them.
        System.setProperty("fine.cloud.app.name", "report-app");
        System.setProperty("fine.cloud.app.id", "app-1");
        DataModel model = new PackageInfoExportTask().export();
        System.clearProperty("fine.cloud.app.name");
        System.clearProperty("fine.cloud.app.id");
        assertEquals("[[appname, appid, time], [report-app, app-1, " + lastMonth() + "]]", table(model).toString());
    }

    @Test
    public void webContainerTaskExportsLastMonthContainerMemoryCpusAndDisks() {
        DataModel model = new WebContainerInfoExportTask().export();
        List<List<Object>> table = table(model);
        assertEquals(Arrays.asList("time", "containertype", "containermen", "cpu", "disk"), table.get(0));
        // Only the first four columns are compared here, because the disk column holds a
        // usable-space figure that can change between two reads.
        assertEquals(Arrays.asList(lastMonth(), "Jetty", Runtime.getRuntime().maxMemory(), Runtime.getRuntime().availableProcessors()),
                table.get(1).subList(0, 4));
        // Only the prefix up to "usable:" is fixed: the first file system root's path and its
        // total space.
        File root = File.listRoots()[0];
        assertTrue(((String) model.getValueAt(0, 4)).startsWith(root.getPath() + ";total:" + root.getTotalSpace() + ";usable:"));
    }

    @Test
    public void functionUsageTaskExportsLastMonthsRecordsOnly() {
        Date first = DateUtils.getPrevMonthFirst();
        Date inMonth = new Date(first.getTime() + 10L * 24 * 3600 * 1000);
        // Records at the month's first instant and ten days in are inside last month; one a
        // millisecond before its first instant, and one stamped now in the current month, are
        // outside it, so only FR-F1 and FR-F2 are expected.
        MetricRegistry.getMetric().submit(new FocusPoint("FR-F1", first));
        MetricRegistry.getMetric().submit(new FocusPoint("FR-F0", new Date(first.getTime() - 1)));
        MetricRegistry.getMetric().submit(new FocusPoint("FR-F2", inMonth));
        MetricRegistry.getMetric().submit(new FocusPoint("FR-F3", new Date()));
        assertEquals(Arrays.asList(Arrays.asList("id", "time"), Arrays.asList("FR-F1", first), Arrays.asList("FR-F2", inMonth)),
                table(new FunctionUsageRateTask().export()));
    }

    @Test
    public void prevMonthIsTheMonthBeforeThisOneAcrossAYearsTurn() {
        Calendar now = Calendar.getInstance();
        Calendar first = calendar(DateUtils.getPrevMonthFirst());
        // One millisecond after last month's last instant should be this month's first instant.
        Calendar afterLast = calendar(new Date(DateUtils.getPrevMonthLast().getTime() + 1));
        // months counted from year 0, so that January's previous month is December of the year before
        assertEquals(months(now) - 1, months(first));
        assertEquals(months(now), months(afterLast));
        // Both instants must fall on day 1 at 00:00:00.000.
        for (Calendar c : new Calendar[]{first, afterLast}) {
            assertEquals(Arrays.asList(1, 0, 0, 0, 0), Arrays.asList(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND)));
        }
    }

    @Test
    public void resultSetIsHeldInMemoryWithItsColumnNamesAndObjects() throws Exception {
        ResultSet resultSet = MemoryResultSet.create(new String[]{"id", "count"},
                Arrays.asList(new Object[]{"a", 1}, new Object[]{null, 2L}));
        DataModel model = new SimpleMemCachedDataModel(resultSet);
        // The set is closed before the model is read, so the expected rows can only come from what
        // the model copied when it was built.
        resultSet.close();
        assertEquals(Arrays.asList(Arrays.asList("id", "count"), Arrays.asList("a", 1), Arrays.asList(null, 2L)), table(model));
    }

    /**
     * Row -1 yields the header of column names, so a model with two data rows gives three lists
     * and table.get(0) is always the header.
     */
    private static List<List<Object>> table(DataModel model) {
        List<List<Object>> table = new ArrayList<List<Object>>();
        for (int row = -1; row < model.getRowCount(); row++) {
            List<Object> values = new ArrayList<Object>();
            for (int col = 0; col < model.getColumnCount(); col++) {
                values.add(row < 0 ? model.getColumnName(col) : model.getValueAt(row, col));
            }
            table.add(values);
        }
        return table;
    }

    /**
     * Takes the current month minus one, so a run in January gives December of the previous year,
     * formatted as year and two-digit month.
     */
    private static String lastMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        return new SimpleDateFormat("yyyyMM").format(calendar.getTime());
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Counts months from year 0 as year * 12 plus the zero-based month, so December of one year is
     * exactly one less than January of the next.
     */
    private static int months(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }
}
