/*
 * Stand-in for FineReport's com.fr.general.data.DataModel (the host's table of data), which is not to be had.
 * Only what the host reads from an exported model: its columns, their names, its rows and their values.
 */
package com.fr.general.data;

public interface DataModel {

    DataModel EMPTY_DATAMODEL = new DataModel() {

        @Override
        public int getColumnCount() {
            return 0;
        }

        @Override
        public String getColumnName(int col) {
            throw new IndexOutOfBoundsException("no column " + col);
        }

        @Override
        public int getRowCount() {
            return 0;
        }

        @Override
        public Object getValueAt(int row, int col) {
            throw new IndexOutOfBoundsException("no row " + row);
        }
    };

    int getColumnCount();

    String getColumnName(int col);

    int getRowCount();

    Object getValueAt(int row, int col);
}
