package kd.epm.eb.common.utils;

import java.util.regex.Pattern;

/**
 * Member number rules.
 */
public class NumberCheckUtils {

    /** Half-width digits, letters, dots, underscores and hyphens, starting with a digit or letter, no two dots together. */
    private static final Pattern NUMBER = Pattern.compile("[A-Za-z0-9](?!.*\\.\\.)[A-Za-z0-9._-]*");

    public static boolean checkNumber(String number) {
        // Null is rejected, and matches() needs the whole text to fit, e.g. "A1.b" passes, "A1..b"
        // and "-A" fail.
        return number != null && NUMBER.matcher(number).matches();
    }
}
