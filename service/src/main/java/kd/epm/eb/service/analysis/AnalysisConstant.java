/*
 * Key names for the analysis service's response maps, which become the field names of the
 * serialized JSON.
 */
package kd.epm.eb.service.analysis;

/**

 * @desc   AnalysisService常量类

 */

public class AnalysisConstant {

	public static final String LAST_UPDATE_VERSION_KEY = "lastUpdateVersion";

	public static final String DATA_KEY = "data";

	public static final String DIMENSION_KEY = "dimensions";

	public static final String ERROR_KEY = "errorMsg";
}
