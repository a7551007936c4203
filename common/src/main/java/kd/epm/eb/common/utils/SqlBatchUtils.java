package kd.epm.eb.common.utils;

import java.util.Collections;

/**
 * Text for batched SQL parameters.
 */
public class SqlBatchUtils {

    /** The placeholders of an "in (...)" list, e.g. 3 gives "?,?,?". */
    public static String getBatchParamsSql(int count) {
        // 0 gives an empty string; a negative count throws IllegalArgumentException.
        return String.join(",", Collections.nCopies(count, "?"));
    }
}
