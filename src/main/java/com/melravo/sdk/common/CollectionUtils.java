/*
 * Joins strings into newline-separated text. A map becomes "key=value" lines in the map's
 * iteration order, and a collection is joined through StringUtils.join.
 */
package com.melravo.sdk.common;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {
    /**
     * One "key=value" line an entry.
     */
    public static String join(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A newline goes only before the second and later entries, so {a=1, b=2} gives
            // "a=1\nb=2" and an empty map gives "".
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    public static String join(Collection<String> items) {
        return StringUtils.join(items.toArray(new String[0]), "\n");
    }
}
