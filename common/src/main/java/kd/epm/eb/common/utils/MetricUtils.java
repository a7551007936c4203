package kd.epm.eb.common.utils;

import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;

/**
 * Metric helpers.
 */
public class MetricUtils {

    /** Currency, number and ratio metrics hold numbers; every other type, or none, does not. */
    public static boolean isNumeric(String datatype) {
        MetricDataTypeEnum type = MetricDataTypeEnum.getByIndex(datatype);
        // Enum constants are singletons, so == compares the types; any other type gives false.
        return type == MetricDataTypeEnum.CURRENCY || type == MetricDataTypeEnum.NUMBER || type == MetricDataTypeEnum.RATIO;
    }
}
