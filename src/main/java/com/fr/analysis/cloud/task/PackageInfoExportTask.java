/*
 * Produces a one-row data model with the cloud operation maintenance app name and id from
 * MarketConfig, plus the previous calendar month formatted as yyyyMM. export delegates to
 * createDataModel, which wraps the row from createRowData with the headers in COL_NAMES. Values
 * are added in the same order as COL_NAMES, so the two must change together or columns get
 * mislabelled.
 */
package com.fr.analysis.cloud.task;

import com.fr.analysis.cloud.AnalysisExportTask;
import com.fr.analysis.cloud.data.SimpleMemCachedDataModel;
import com.fr.config.MarketConfig;
import com.fr.data.ArrayListRowData;
import com.fr.general.data.DataModel;
import com.fr.general.data.RowData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 应用名、应用id与统计月份
 */
public class PackageInfoExportTask implements AnalysisExportTask {
    private static final long serialVersionUID = -3080212937093734526L;
    private static final String NAME = "package";
    private static final String COL_NAME = "appname";
    private static final String COL_ID = "appid";
    private static final String COL_TIME = "time";

    /**
     * The header order must match the order in which createRowData adds values: name, id, then
     * month.
     */
    private static final String[] COL_NAMES = {
            COL_NAME,
            COL_ID,
            COL_TIME
    };

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public DataModel export() {
        return createDataModel();
    }

    private DataModel createDataModel() {
        ArrayListRowData arrayListRowData = createRowData();
        ArrayList<RowData> list = new ArrayList<RowData>();
        list.add(arrayListRowData);
        return new SimpleMemCachedDataModel(list, COL_NAMES);
    }

    private ArrayListRowData createRowData() {
        // The raw list takes mixed values, which are read positionally against COL_NAMES.
        ArrayList arrayList = new ArrayList();
        arrayList.add(MarketConfig.getInstance().getCloudOperationMaintenanceAppName());
        arrayList.add(MarketConfig.getInstance().getCloudOperationMaintenanceId());

        Calendar time = Calendar.getInstance();
        // Calendar.add rolls the year back when needed, so a run in January reports December of
        // the prior year. On the 31st it clamps to the last day of the shorter month, so the month
        // is still correct.
        time.add(Calendar.MONTH, -1);
        arrayList.add(new SimpleDateFormat("yyyyMM").format(time.getTime()));

        return new ArrayListRowData(arrayList);
    }
}
