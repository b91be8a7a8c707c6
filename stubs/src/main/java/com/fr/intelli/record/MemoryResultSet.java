/*
 * Stand-in for the java.sql.ResultSet the host's record store answers findWithMetaData with: rows held in memory.
 * Only next, getObject, getString, getInt, getLong, getMetaData (getColumnCount, getColumnName, getColumnLabel) and close;
 * other methods throw UnsupportedOperationException. Columns are numbered from 1.
 */
package com.fr.intelli.record;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.List;

public class MemoryResultSet {

    public static ResultSet create(String[] names, List<Object[]> rows) {
        ResultSetMetaData metaData = (ResultSetMetaData) Proxy.newProxyInstance(MemoryResultSet.class.getClassLoader(),
                new Class<?>[]{ResultSetMetaData.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getColumnCount":
                            return names.length;
                        case "getColumnName":
                        case "getColumnLabel":
                            return names[(Integer) args[0] - 1];
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        int[] cursor = {-1};
        return (ResultSet) Proxy.newProxyInstance(MemoryResultSet.class.getClassLoader(),
                new Class<?>[]{ResultSet.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if ("next".equals(name)) {
                        return ++cursor[0] < rows.size();
                    } else if ("getMetaData".equals(name)) {
                        return metaData;
                    } else if ("close".equals(name)) {
                        // Close marks nothing, so the set keeps working afterwards, unlike JDBC,
                        // where most methods then throw SQLException.
                        return null;
                    } else if (!name.startsWith("get") || args == null || args.length != 1) {
                        throw new UnsupportedOperationException(name);
                    }
                    // A label not in names gives index -1 and so an
                    // ArrayIndexOutOfBoundsException, whereas JDBC throws SQLException for an
                    // unknown column.
                    int index = args[0] instanceof String ? Arrays.asList(names).indexOf(args[0]) : (Integer) args[0] - 1;
                    Object value = rows.get(cursor[0])[index];
                    switch (name) {
                        case "getObject":
                            return value;
                        case "getString":
                            return value == null ? null : value.toString();
                        case "getInt":
                            return value == null ? 0 : ((Number) value).intValue();
                        case "getLong":
                            return value == null ? 0L : ((Number) value).longValue();
                        default:
                            throw new UnsupportedOperationException(name);
                    }
                });
    }
}
