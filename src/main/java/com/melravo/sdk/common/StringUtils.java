/*
 * Joins strings with the separator only between items: {"a","b"} with ", " gives "a, b", and an
 * empty array gives "".
 */
package com.melravo.sdk.common;

public class StringUtils {
    public static String join(String[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
