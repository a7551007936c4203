// Stand-in for the OLAP cube server's naming helper (ShrekOlapUtils): cube numbers in the stand-in server described
// in ShrekCubeService.
package kd.epm.eb.common.shrek.util;

import kd.epm.eb.common.cache.impl.Dataset;

public class ShrekOlapUtils {

    /** The cube of a dataset: "cube" + dataset id, e.g. cube21. */
    public static String getCubeNumber(Dataset dataset) {
        return "cube" + dataset.getId();
    }
}
