/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.application.jvm.HeapHistogram: the class histogram
 * of the live heap, parsed from the JVM's GC.class_histogram text. There is no PermGen since Java 8,
 * so the heap totals are the totals.
 */
package com.sun.tools.visualvm.application.jvm;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HeapHistogram {

    // "   1:         12345        1234567  [B (java.base@17)"
    private static final Pattern ROW = Pattern.compile("\\s*\\d+:\\s+(\\d+)\\s+(\\d+)\\s+(\\S+).*");

    private static final String CODES = "ZBCSIJFD";

    private static final String[] TYPES = {"boolean", "byte", "char", "short", "int", "long", "float", "double"};

    private final Set<ClassInfo> classes = new LinkedHashSet<ClassInfo>();

    private long totalInstances;

    private long totalBytes;

    HeapHistogram(String text) {
        for (String line : text.split("\n")) {
            Matcher matcher = ROW.matcher(line);
            if (matcher.matches()) {
                ClassInfo info = new ClassInfo(javaName(matcher.group(3)),
                        Long.parseLong(matcher.group(1)), Long.parseLong(matcher.group(2)));
                classes.add(info);
                totalInstances += info.instancesCount;
                totalBytes += info.bytes;
            }
        }
    }

    // "[B" -> "byte[]", "[Ljava.lang.Object;" -> "java.lang.Object[]"
    private static String javaName(String name) {
        int dims = name.lastIndexOf('[') + 1;
        if (dims == 0) {
            return name;
        }
        char code = name.charAt(dims);
        StringBuilder result = new StringBuilder(code == 'L' ? name.substring(dims + 1, name.length() - 1) : TYPES[CODES.indexOf(code)]);
        for (int i = 0; i < dims; i++) {
            result.append("[]");
        }
        return result.toString();
    }

    public Set<ClassInfo> getHeapHistogram() {
        return classes;
    }

    public long getTotalInstances() {
        return totalInstances;
    }

    public long getTotalHeapInstances() {
        return totalInstances;
    }

    public long getTotalHeapBytes() {
        return totalBytes;
    }

    public static class ClassInfo {

        private final String name;

        private final long instancesCount;

        private final long bytes;

        ClassInfo(String name, long instancesCount, long bytes) {
            this.name = name;
            this.instancesCount = instancesCount;
            this.bytes = bytes;
        }

        public String getName() {
            return name;
        }

        public long getInstancesCount() {
            return instancesCount;
        }

        public long getBytes() {
            return bytes;
        }
    }
}
