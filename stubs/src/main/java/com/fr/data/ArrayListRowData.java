/*
 * Stand-in for FineReport's com.fr.data.ArrayListRowData (a row held in a list), which is not to be had.
 */
package com.fr.data;

import com.fr.general.data.RowData;

import java.util.List;

public class ArrayListRowData implements RowData {

    private final List<?> values;

    public ArrayListRowData(List<?> values) {
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return values.get(index);
    }
}
