// Stand-in for the OLAP cube server's settings (ShrekConfigServiceHelper): the stand-in server described in
// ShrekCubeService has no settings, so the settings of BGMD cubes are empty.
package kd.epm.eb.common.shrek.service;

import java.util.HashMap;
import java.util.Map;

public class ShrekConfigServiceHelper {

    public static Map<String, String> getBgMDConfig() {
        return new HashMap<>();
    }
}
