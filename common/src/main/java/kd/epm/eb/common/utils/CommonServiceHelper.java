package kd.epm.eb.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Common service helpers.
 */
public class CommonServiceHelper {

    public static String getStackTraceStr(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
