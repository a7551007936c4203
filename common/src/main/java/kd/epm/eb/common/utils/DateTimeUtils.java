package kd.epm.eb.common.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Date and time helpers.
 */
public class DateTimeUtils {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The date as a local date-time; null for none. */
    public static LocalDateTime parse(Date date) {
        // Uses the JVM's default time zone, so the same Date gives different local times on
        // servers set to different zones.
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    /** The date-time in the given pattern; null for none. */
    public static String format(LocalDateTime time, String pattern) {
        // A null time returns null before the pattern is read; otherwise an invalid pattern throws
        // IllegalArgumentException.
        return time == null ? null : time.format(DateTimeFormatter.ofPattern(pattern));
    }
}
