/*
 * Maps the single metric use, Prepare, to its stored index "1" and back.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * What a Metric member is used for (fuse).
 */
public enum MetricUseEnum {
    Prepare("1");

    private final String index;

    MetricUseEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    public static MetricUseEnum getMetricUseByIndex(String index) {
        for (MetricUseEnum e : values()) {
            if (e.index.equals(index)) {
                return e;
            }
        }
        // Any index other than "1", null included, matches no constant and gets null.
        return null;
    }
}
