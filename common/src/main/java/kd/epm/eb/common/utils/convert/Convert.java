package kd.epm.eb.common.utils.convert;

/**
 * Loose value conversions for request parameters.
 */
public class Convert {

    /** true for Boolean.TRUE, a non-zero number, or the text "true" or "1"; false otherwise (null too). */
    public static boolean toBool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = value == null ? "" : value.toString().trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
