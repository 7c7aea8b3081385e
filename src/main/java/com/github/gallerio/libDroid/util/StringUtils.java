package com.github.gallerio.libDroid.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Splits on the literal separator (no regular expression). With removeEmpty the empty parts
     * are dropped, so "&a&&b" gives [a, b]; otherwise it gives ["", a, "", b]. A null or empty
     * source gives an empty list.
     */
    public static ArrayList<String> split(String source, String separator, boolean removeEmpty) {
        ArrayList<String> result = new ArrayList<String>();
        if (isNullOrEmpty(source)) {
            return result;
        }
        if (isNullOrEmpty(separator)) {
            result.add(source);
            return result;
        }
        int from = 0;
        int index;
        while ((index = source.indexOf(separator, from)) != -1) {
            String part = source.substring(from, index);
            if (!removeEmpty || part.length() > 0) {
                result.add(part);
            }
            from = index + separator.length();
        }
        String last = source.substring(from);
        if (!removeEmpty || last.length() > 0) {
            result.add(last);
        }
        return result;
    }

    /**
     * Joins the items with the separator; a null list gives "".
     */
    public static String combine(List<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        for (int i = 0; i < items.size(); i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
