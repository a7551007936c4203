package kd.epm.eb.common.utils;

/**
 * String helpers of the product, on top of commons-lang3.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    public static String toNoEmptyString(Object value) {
        // Null becomes the empty string; other text keeps its spaces.
        return value == null ? "" : value.toString();
    }

    public static String toTrimString(Object value) {
        return value == null ? "" : value.toString().trim();
    }
}
