/*
 * Cuts one 1-based page from a list; e.g. 25 items, pageSize 10, pageNo 3 returns items 20 to 24.
 */
package com.fr.visualvm.webservice.utils;

import java.util.List;

public class PageHelper {

    public static <T> List<T> doPage(List<T> rawData, int pageNo, int pageSize) {
        List<T> result;
        //分页计算
        int total = rawData.size();
        int pageCount = total / pageSize + (total % pageSize != 0 ? 1 : 0);
        int startIndex = (pageNo - 1) * pageSize;
        //如果不是在最后一页而且也不需要到末尾,那么计算从开始到结束的位置即为pageNO*pageSize,这个结束下标即为endIndex(不包括)
        if (pageCount > pageNo) {
            result = rawData.subList(startIndex, pageNo * pageSize);
        } else {
            //如果是最后一页,那么直接开始到集合末尾
            result = rawData.subList(startIndex, total);
        }
        // Returns a subList view backed by rawData; a pageNo past the last page throws
        // IndexOutOfBoundsException.
        return result;
    }
}
