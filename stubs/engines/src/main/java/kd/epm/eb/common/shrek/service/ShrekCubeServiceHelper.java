// Stand-in for the OLAP cube server's connection helper (ShrekCubeServiceHelper): opens a connection to the stand-in
// server described in ShrekCubeService, on the model's database (named by the model number).
package kd.epm.eb.common.shrek.service;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;

public class ShrekCubeServiceHelper {

    public static OlapConnection getConnection(Model model, Dataset dataset) {
        return new OlapConnection();
    }
}
