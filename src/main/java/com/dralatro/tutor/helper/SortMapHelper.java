/*
 * Copies a map into a TreeMap ordered by String.compareTo, so keys come out in ascending UTF-16
 * code-unit order. For example, "B" sorts before "a" and "a10" before "a2".
 */
package com.dralatro.tutor.helper;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class SortMapHelper<T>{


    static MapKeyComparator comparator = new MapKeyComparator();

    /**
     * 用treeMap按map的key升序排列（自然排序）
     */
    public Map<String,T> sortMapByKey(Map<String, T> map) {
        // Null or empty input is returned as the same instance, not copied.
        if (map == null || map.isEmpty()) {
            return map;
        }

        Map<String,T> sortMap = new TreeMap<String,T>(comparator);

        sortMap.putAll(map);

        return sortMap;
    }

    static class MapKeyComparator implements Comparator<String>{

        @Override
        public int compare(String str1, String str2) {

            return str1.compareTo(str2);
        }
    }
}
