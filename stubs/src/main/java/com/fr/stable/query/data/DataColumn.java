/*
 * Stand-in for FineReport's com.fr.stable.query.data.DataColumn: a column asked of a record-store query,
 * as it is or aggregated (COUNT, of all or of the distinct values).
 * A column of a record is the record's field of that name; a Date compares as its epoch millis.
 */
package com.fr.stable.query.data;

import com.fr.stable.query.data.func.SimpleColumnFunc;

import java.lang.reflect.Field;
import java.util.Date;

public class DataColumn {

    private final String name;
    private final String modifier;
    private final SimpleColumnFunc func;

    public DataColumn(String name) {
        this(name, "", null);
    }

    public DataColumn(String name, String modifier, SimpleColumnFunc func) {
        this.name = name;
        this.modifier = modifier;
        this.func = func;
    }

    public String getName() {
        return name;
    }

    public boolean isDistinct() {
        return "distinct".equals(modifier);
    }

    public SimpleColumnFunc getFunc() {
        return func;
    }

    public static Object read(Object record, String column) {
        for (Class<?> c = record.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(column);
                field.setAccessible(true);
                return field.get(record);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No column " + column + " in " + record.getClass().getSimpleName());
    }

    public static int compare(Object a, Object b) {
        a = a instanceof Date ? ((Date) a).getTime() : a;
        b = b instanceof Date ? ((Date) b).getTime() : b;
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }
}
