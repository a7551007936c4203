// Stand-in for the host platform's application registry (AppMetadataCache): reads t_meta_bizapp.
package kd.bos.entity;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AppMetadataCache {
    /** The app of that number, or null when none is registered. */
    public static AppInfo getAppInfo(String appNumber) {
        try (DataSet ds = DB.queryDataSet("getAppInfo", DBRoute.meta, "select fid from t_meta_bizapp where fnumber = ?", new Object[]{appNumber})) {
            return ds.hasNext() ? new AppInfo(ds.next().getString("fid")) : null;
        }
    }
}
