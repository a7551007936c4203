/*
 * Codes for a Metric member's data type, as strings "1" to "5"; getByIndex returns the matching
 * constant, or null for any other code, including null.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * Data types of Metric members.
 */
public enum MetricDataTypeEnum {
    CURRENCY("1"),
    NUMBER("2"),
    RATIO("3"),
    TEXT("4"),
    DATE("5");

    private final String index;

    MetricDataTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    public static MetricDataTypeEnum getByIndex(String index) {
        for (MetricDataTypeEnum e : values()) {
            if (e.index.equals(index)) {
                return e;
            }
        }
        return null;
    }
}
