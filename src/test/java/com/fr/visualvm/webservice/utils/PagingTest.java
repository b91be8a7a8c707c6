/*
 * Checks 1-based paging in PageHelper.doPage on a list of 23 numbers, then checks ClassInfoHelper
 * against a heap histogram of this JVM sorted the same way by hand: the first page by bytes
 * descending with the total class count and a byte percentage, and the second, last and past-last
 * pages by instance count ascending. Rows are compared by their numeric column only.
 */
package com.fr.visualvm.webservice.utils;

import com.fr.visualvm.model.ClassInfo;
import com.fr.visualvm.model.HeapInfo;
import com.fr.visualvm.model.MemorySamplerParam;
import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.application.jvm.HeapHistogram;
import com.sun.tools.visualvm.application.jvm.JvmFactory;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PagingTest {

    @Test
    public void pagesAreFullUpToTheLastOne() {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < 23; i++) {
            rows.add(i);
        }
        // Page 2 of size 10 starts at index (2 - 1) * 10 = 10; page 3 holds the three rows left.
        assertEquals(Arrays.asList(10, 11, 12, 13, 14, 15, 16, 17, 18, 19), PageHelper.doPage(rows, 2, 10));
        assertEquals(Arrays.asList(20, 21, 22), PageHelper.doPage(rows, 3, 10));
        assertEquals(Collections.emptyList(), PageHelper.doPage(new ArrayList<Integer>(), 1, 10));
    }

    @Test
    public void histogramClassesAreSortedThenPaged() {
        HeapHistogram histogram = JvmFactory.getJVMFor(Application.CURRENT_APPLICATION).takeHeapHistogram();
        List<HeapHistogram.ClassInfo> all = new ArrayList<>(histogram.getHeapHistogram());
        int size = 7;
        // The page size grows from 7 until it does not divide the class count, so the last page is
        // partial: with 1000 classes, 1000 % 7 = 6, giving 143 pages with 6 rows on the last.
        while (all.size() % size == 0) {
            size++;
        }
        int pages = all.size() / size + 1;

        // Classes with equal byte counts may come out in another order than the helper's, so only
        // the byte values are compared, not the classes.
        all.sort(Comparator.comparingLong(HeapHistogram.ClassInfo::getBytes).reversed());
        HeapInfo info = ClassInfoHelper.getHeapInfoByParam(param("bytes", false, 1, size), histogram);
        assertEquals(all.size(), info.getTotalClasses());
        assertEquals(map(all.subList(0, size), HeapHistogram.ClassInfo::getBytes), map(info.getClassInfos(), ClassInfo::getBytes));
        ClassInfo biggest = info.getClassInfos().get(0);
        // The share is bytes * 100 over total heap bytes, compared to within 0.005.
        assertEquals(biggest.getBytes() * 100.0 / histogram.getTotalHeapBytes(), biggest.getBytesPercent(), 0.005);

        all.sort(Comparator.comparingLong(HeapHistogram.ClassInfo::getInstancesCount));
        // Page 2 in ascending instance order covers indexes size to 2 * size - 1.
        assertEquals(map(all.subList(size, 2 * size), HeapHistogram.ClassInfo::getInstancesCount),
                map(ClassInfoHelper.getClassInfosByParam(param("instances", true, 2, size), histogram), ClassInfo::getInstances));
        assertEquals(map(all.subList((pages - 1) * size, all.size()), HeapHistogram.ClassInfo::getInstancesCount),
                map(ClassInfoHelper.getClassInfosByParam(param("instances", true, pages, size), histogram), ClassInfo::getInstances));
        // A page past the last gives an empty list rather than an error.
        assertTrue(ClassInfoHelper.getClassInfosByParam(param("instances", true, pages + 1, size), histogram).isEmpty());
    }

    private static MemorySamplerParam param(String sortBy, boolean asc, int pageNo, int pageSize) {
        MemorySamplerParam param = new MemorySamplerParam();
        param.setSortBy(sortBy);
        param.setAsc(asc);
        param.setPageNo(pageNo);
        param.setPageSize(pageSize);
        return param;
    }

    /**
     * Extracts one long column from rows of either class type so the lists can be compared.
     */
    private static <T> List<Long> map(List<T> rows, Function<T, Long> column) {
        return rows.stream().map(column).collect(Collectors.toList());
    }
}
