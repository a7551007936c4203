/*
 * Treats null and 0 alike as an empty id when testing, comparing and converting, so callers need
 * no separate null checks.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Id helpers: an id is empty when it is null or 0.
 */
public class IDUtils {

    public static boolean isNull(Long id) {
        return id == null || id == 0L;
    }

    public static boolean isNotNull(Long id) {
        return !isNull(id);
    }

    public static boolean isNotNull(long id) {
        return id != 0L;
    }

    public static boolean isNotEmptyLong(Long id) {
        return isNotNull(id);
    }

    /**
     * Maps null to 0 before comparing, so equals(null, 0L) is true and equals(null, 5L) is false.
     */
    public static boolean equals(Long a, Long b) {
        return Objects.equals(a == null ? 0L : a, b == null ? 0L : b);
    }

    /**
     * Null and blank text give 0. Numbers are truncated by longValue, so 3.9 gives 3. Other text
     * must parse as a long, so "12a" throws NumberFormatException.
     */
    public static Long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : Long.valueOf(text);
    }

    public static Long toLong(String value) {
        return toLong((Object) value);
    }

    public static List<Long> toLongs(List<String> values) {
        List<Long> ids = new ArrayList<>(values.size());
        for (String value : values) {
            ids.add(toLong(value));
        }
        return ids;
    }
}
