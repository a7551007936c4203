package kd.epm.eb.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;

/**
 * Common service helpers.
 */
public class CommonServiceHelper {

    public static String getStackTraceStr(Throwable e) {
        StringWriter out = new StringWriter();
        // The whole trace, including causes, is kept as one string.
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** The rows of a data set as maps from field label to value. */
    public static List<Map<String, Object>> transDataSet(DataSet ds) {
        String[] fields = ds.getRowMeta().getFieldNames();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Row row : ds) {
            // Insertion-ordered, so keys follow the field order. Sized at twice the field count.
            Map<String, Object> map = new LinkedHashMap<>(fields.length * 2);
            for (int i = 0; i < fields.length; i++) {
                // Reads by position, so field i of the meta matches column i of the row.
                map.put(fields[i], row.get(i));
            }
            list.add(map);
        }
        return list;
    }

    /** Logs a long text under its title in parts of at most 4000 characters, as a log line may not hold more. */
    public static void handleLog(Log log, String title, String content) {
        // String.valueOf turns a null content into "null", so something is always logged.
        String text = String.valueOf(content);
        // The from == 0 test makes empty text log one empty part. For example, 9000 characters
        // give parts [1] to [3] of 4000, 4000 and 1000.
        for (int from = 0, part = 1; from < text.length() || from == 0; from += 4000, part++) {
            log.info(title + "[" + part + "]:" + text.substring(from, Math.min(text.length(), from + 4000)));
        }
    }
}
