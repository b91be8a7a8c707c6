/*
 * Stand-in for FineReport's com.fr.general.data.RowData (one row of a data model), which is not to be had.
 */
package com.fr.general.data;

public interface RowData {

    Object get(int index);
}
