package kd.epm.eb.common.utils.period;

import java.util.regex.Pattern;

/**
 * Budget period member numbers: a year "FY2024", and below it "FY2024.H1" (half year), "FY2024.Q1" (quarter),
 * "FY2024.M01" (month).
 */
public class BgPeriodHelper {

    public enum PeriodType {
        /**
         * Each pattern must match the whole number; the patterns exclude each other, so the order
         * of the checks does not change the result.
         */
        YEAR(1, "FY\\d{4}"),
        HALF_YEAR(2, "FY\\d{4}\\.H[12]"),
        QUARTER(3, "FY\\d{4}\\.Q[1-4]"),
        /**
         * Months take two digits, so "FY2024.M1" is no period type.
         */
        MONTH(4, "FY\\d{4}\\.M(0[1-9]|1[0-2])");

        private final int type;
        private final Pattern pattern;

        PeriodType(int type, String pattern) {
            this.type = type;
            this.pattern = Pattern.compile(pattern);
        }

        /**
         * 1 to 4 from year down to month.
         */
        public int getType() {
            return type;
        }
    }

    /** The type of a budget period number, or null when it is none (e.g. the dimension root). */
    public static PeriodType parse(String number) {
        for (PeriodType type : PeriodType.values()) {
            // A null number matches no type and gives null.
            if (number != null && type.pattern.matcher(number).matches()) {
                return type;
            }
        }
        return null;
    }
}
