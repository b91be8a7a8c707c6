/*
 * Holds a table in memory as column names plus a list of rows, built either by copying a JDBC
 * ResultSet or by wrapping lists the caller already has. All DataModel lookups are then plain
 * index reads from these two fields.
 */
package com.fr.analysis.cloud.data;

import com.fr.data.ArrayListRowData;
import com.fr.general.data.DataModel;
import com.fr.general.data.RowData;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 全部数据读进内存的DataModel
 */
public class SimpleMemCachedDataModel implements DataModel {

    private final List<RowData> rows;
    private final String[] columnNames;

    /**
     * Reads the whole result set in one pass: first the column names from the metadata, then every
     * remaining row, and finally closes the set.
     */
    public SimpleMemCachedDataModel(ResultSet resultSet) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        columnNames = new String[metaData.getColumnCount()];
        for (int i = 0; i < columnNames.length; i++) {
            // JDBC columns are 1-based, so model column i is JDBC column i + 1; model column 0 is
            // JDBC column 1.
            columnNames[i] = metaData.getColumnName(i + 1);
        }
        rows = new ArrayList<RowData>();
        while (resultSet.next()) {
            List<Object> row = new ArrayList<Object>(columnNames.length);
            for (int i = 0; i < columnNames.length; i++) {
                // Each row list holds exactly columnNames.length values, taken in column order.
                row.add(resultSet.getObject(i + 1));
            }
            rows.add(new ArrayListRowData(row));
        }
        // The set is closed here, so the caller must not read from it afterwards.
        resultSet.close();
    }

    /**
     * Keeps the given list and array as they are, so later changes the caller makes to them show
     * through this model.
     */
    public SimpleMemCachedDataModel(List<RowData> rows, String[] columnNames) {
        this.rows = rows;
        this.columnNames = columnNames;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Indexes are 0-based. A row out of range throws from List.get.
        return rows.get(row).get(col);
    }
}
