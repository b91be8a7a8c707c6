/*
 * Turns a sampled heap histogram into one sorted page of per-class rows with byte and instance
 * shares. getHeapInfoByParam adds the whole-histogram totals to the page built by
 * getClassInfosByParam. That method copies the class set into an array, sorts the copy by the
 * requested key and direction, and slices out the requested 1-based page. Percentages are taken
 * against whole-heap totals. The histogram's own set is only read, never reordered.
 */
package com.fr.visualvm.webservice.utils;

import com.fr.visualvm.model.ClassInfo;
import com.fr.visualvm.model.HeapInfo;
import com.fr.visualvm.model.MemorySamplerParam;
import com.sun.tools.visualvm.application.jvm.HeapHistogram;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ClassInfoHelper {

    public static HeapInfo getHeapInfoByParam(MemorySamplerParam param, HeapHistogram heapHistogram) {
        HeapInfo heapInfo = new HeapInfo();

        heapInfo.setClassInfos(getClassInfosByParam(param, heapHistogram));
        heapInfo.setTotalBytes(heapHistogram.getTotalHeapBytes());
        heapInfo.setTotalInstances(heapHistogram.getTotalHeapInstances());
        // totalClasses counts every class in the histogram, not only those on the returned page.
        heapInfo.setTotalClasses(heapHistogram.getHeapHistogram().size());

        return heapInfo;

    }

    public static List<ClassInfo> getClassInfosByParam(MemorySamplerParam param, HeapHistogram heapHistogram) {
        //根据当前对象的大小/实例计数的情况form应该给出四个选项：大小升/降序、实例个数升/降序
        Set<HeapHistogram.ClassInfo> rawData = heapHistogram.getHeapHistogram();
        HeapHistogram.ClassInfo[] classInfos = new HeapHistogram.ClassInfo[rawData.size()];
        //分页时,校验当前页数与(总大小/页大小)的关系,如果超过总页数,直接返回空的list,减小开销
        if (param.getPageNo() > (rawData.size() / param.getPageSize() + (rawData.size() % param.getPageSize() != 0 ? 1 : 0))) {
            // A page past the last one returns empty before any copying or sorting; e.g. 25
            // classes with pageSize 10 give 3 pages, so pageNo 4 is empty, and an empty histogram
            // gives 0 pages, so even pageNo 1 is empty. A pageSize of 0 makes the division throw
            // ArithmeticException.
            return new ArrayList<ClassInfo>();
        }
        // Sorting and paging work on this array copy; the class-level monitor makes concurrent
        // calls of this helper copy one at a time.
        synchronized (ClassInfoHelper.class) {
            rawData.toArray(classInfos);
        }
        long totalBytes = heapHistogram.getTotalHeapBytes();
        long totalInstances = heapHistogram.getTotalHeapInstances();
        //排序
        sort(param, classInfos);
        //分页计算
        return pageHelp(param, totalBytes, totalInstances, classInfos);
    }

    /**
     * In-place bubble sort. A sortBy of "bytes" orders by byte size, and any other value, null
     * included, orders by instance count; isAsc picks the direction. Swaps happen only on strict
     * inequality, so classes with equal keys keep their copied order. Each pass moves the extreme
     * element of the unsorted part to its end, about n*n/2 comparisons in all.
     */
    private static void sort(MemorySamplerParam param, HeapHistogram.ClassInfo[] classInfos) {
        if ("bytes".equals(param.getSortBy())) {//根据对象的字节数来排序
            if (param.isAsc()) {//升序
                for (int i = 0; i < classInfos.length; i++) {
                    for (int j = 0; j < classInfos.length - i - 1; j++) {
                        if (classInfos[j].getBytes() > classInfos[j + 1].getBytes()) {
                            HeapHistogram.ClassInfo t = classInfos[j];
                            classInfos[j] = classInfos[j + 1];
                            classInfos[j + 1] = t;
                        }
                    }
                }
            } else {//降序
                for (int i = 0; i < classInfos.length; i++) {
                    for (int j = 0; j < classInfos.length - i - 1; j++) {
                        if (classInfos[j].getBytes() < classInfos[j + 1].getBytes()) {
                            HeapHistogram.ClassInfo t = classInfos[j];
                            classInfos[j] = classInfos[j + 1];
                            classInfos[j + 1] = t;
                        }
                    }
                }
            }
        } else {//根据实例个数来排序
            if (param.isAsc()) {//升序
                for (int i = 0; i < classInfos.length; i++) {
                    for (int j = 0; j < classInfos.length - i - 1; j++) {
                        if (classInfos[j].getInstancesCount() > classInfos[j + 1].getInstancesCount()) {
                            HeapHistogram.ClassInfo t = classInfos[j];
                            classInfos[j] = classInfos[j + 1];
                            classInfos[j + 1] = t;
                        }
                    }
                }
            } else {//降序
                for (int i = 0; i < classInfos.length; i++) {
                    for (int j = 0; j < classInfos.length - i - 1; j++) {
                        if (classInfos[j].getInstancesCount() < classInfos[j + 1].getInstancesCount()) {
                            HeapHistogram.ClassInfo t = classInfos[j];
                            classInfos[j] = classInfos[j + 1];
                            classInfos[j + 1] = t;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds rows for indices (pageNo - 1) * pageSize up to pageNo * pageSize exclusive, except
     * that the last page stops at the array end; e.g. 25 classes and pageSize 10: pageNo 2 covers
     * 10 to 19, and pageNo 3 is the last page and covers 20 to 24.
     */
    private static List<ClassInfo> pageHelp(MemorySamplerParam param, long totalBytes, long totalInstances, HeapHistogram.ClassInfo[] classInfos) {
        List<ClassInfo> result = new ArrayList<ClassInfo>();
        int pageNo = param.getPageNo();
        int pageSize = param.getPageSize();
        int total = classInfos.length;
        int pageCount = total / pageSize + (total % pageSize != 0 ? 1 : 0);
        int startIndex = (pageNo - 1) * pageSize;
        if (pageCount != pageNo) {
            for (int i = startIndex; i < pageNo * pageSize; i++) {
                ClassInfo classInfo = new ClassInfo();
                long instances = classInfos[i].getInstancesCount();
                long bytes = classInfos[i].getBytes();
                classInfo.setName(classInfos[i].getName());
                classInfo.setBytes(bytes);
                classInfo.setInstances(instances);
                // Shares are percent of the whole heap rounded half-up to two decimals, e.g. 1
                // instance of 3 gives 33.333... and is stored as 33.33. A zero total makes the
                // double NaN or infinite, which the BigDecimal constructor rejects with
                // NumberFormatException.
                classInfo.setInstancesPercent(new BigDecimal((instances * 100.0) / totalInstances).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                classInfo.setBytesPercent(new BigDecimal((bytes * 100.0) / totalBytes).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                result.add(classInfo);
            }
        } else {
            // On the last page the loop ends at total, because that page may hold fewer than
            // pageSize entries.
            for (int i = startIndex; i < total; i++) {
                long instances = classInfos[i].getInstancesCount();
                long bytes = classInfos[i].getBytes();
                ClassInfo classInfo = new ClassInfo();
                classInfo.setName(classInfos[i].getName());
                classInfo.setBytes(bytes);
                classInfo.setInstances(instances);
                classInfo.setInstancesPercent(new BigDecimal((instances * 100.0) / totalInstances).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                classInfo.setBytesPercent(new BigDecimal((bytes * 100.0) / totalBytes).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                result.add(classInfo);
            }
        }
        return result;
    }
}
