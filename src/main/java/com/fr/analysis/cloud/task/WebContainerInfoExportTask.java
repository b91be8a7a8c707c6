/*
 * Exports one row that describes the running host: the previous month as yyyyMM, the detected
 * server name, the JVM maximum memory in bytes, the available processor count and a disk summary
 * string for every file-system root. createDataModel wraps the single row from createRowData with
 * COL_NAMES, and getDiskInfo builds the disk column. Values are added in COL_NAMES order, so that
 * array and createRowData must change together.
 */
package com.fr.analysis.cloud.task;

import com.fr.analysis.cloud.AnalysisExportTask;
import com.fr.analysis.cloud.data.SimpleMemCachedDataModel;
import com.fr.data.ArrayListRowData;
import com.fr.general.data.DataModel;
import com.fr.general.data.RowData;
import com.fr.stable.core.ServerDetector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 导出的是按月的统计数据。
 * 容器信息
 */
public class WebContainerInfoExportTask implements AnalysisExportTask {
    private static final long serialVersionUID = -1984853612466844018L;
    private static final String NAME = "webcontainer";

    /**
     * Within one root's entry, ";" separates the path, total and usable fields, and "#" ends each
     * root's entry.
     */
    private static final String SEPARATE_SEM = ";";
    private static final String SEPARATE_HASH = "#";

    private static final String COL_TIME = "time";
    private static final String COL_TYPE = "containertype";
    private static final String COL_MEM = "containermen";
    private static final String COL_CPU = "cpu";
    private static final String COL_DISK = "disk";

    /**
     * The header order must match the add order in createRowData: time, type, memory, cpu, then
     * disk.
     */
    private static final String[] COL_NAMES = {
            COL_TIME,
            COL_TYPE,
            COL_MEM,
            COL_CPU,
            COL_DISK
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
        Calendar time = Calendar.getInstance();
        // The month is shifted back by one, so the time column names the previous month, the same
        // way PackageInfoExportTask does.
        time.add(Calendar.MONTH, -1);

        ArrayList arrayList = new ArrayList();
        arrayList.add(new SimpleDateFormat("yyyyMM").format(time.getTime()));
        arrayList.add(ServerDetector.getCurrentServer().getName());
        // Runtime.maxMemory returns Long.MAX_VALUE when the JVM has no inherent limit, so that
        // value can appear here.
        arrayList.add(Runtime.getRuntime().maxMemory());      // 单位 byte
        // This is a snapshot taken at export time; the processor count the JVM reports can change
        // while it runs.
        arrayList.add(Runtime.getRuntime().availableProcessors());        // 个数

        arrayList.add(getDiskInfo());        // byte 单位
        return new ArrayListRowData(arrayList);
    }

    // 硬盘信息，比如windows下获取所有的盘符
    // 格式：路径;total:总量;usable:可用量#
    private String getDiskInfo() {
        // On Unix-like systems this is usually the single root "/", and on Windows it is one entry
        // per drive. An empty array yields an empty string.
        File[] availableRoots = File.listRoots();

        StringBuilder statistics = new StringBuilder();
        // For example, roots "C:\" and "D:\" give "C:\;total:T1;usable:U1#D:\;total:T2;usable:U2#"
        // with the byte counts filled in. The trailing "#" stays after the last entry, and an
        // unreadable root reports 0 for both sizes.
        for (File r : availableRoots) {
            statistics
                    .append(r.getPath())
                    .append(SEPARATE_SEM)
                    .append("total:").append(r.getTotalSpace())
                    .append(SEPARATE_SEM)
                    .append("usable:").append(r.getUsableSpace())
                    .append(SEPARATE_HASH);
        }
        return statistics.toString();
    }
}
