package kd.epm.eb.common.utils;

/**
 * Log switches: the system property epm.log.sign lists "Class.method" entries, comma separated, whose full logs are on.
 */
public class LogSignHelper {

    public static boolean needLog(String className, String method) {
        // Commas at both ends make each entry match whole, so "A.b" does not match "A.bc". The
        // property is read on every call.
        String signs = "," + System.getProperty("epm.log.sign", "").replace(" ", "") + ",";
        return signs.contains("," + className + "." + method + ",");
    }
}
