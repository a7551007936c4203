// Stand-in for the host platform's id generator (DBServiceHelper): ids from one database sequence.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DBServiceHelper {
    /** Unique ids (the table name does not matter: every table shares the sequence seq_host_id). */
    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        if (count <= 0) return ids;
        try (DataSet ds = DB.queryDataSet("genLongIds", DBRoute.basedata,
                "select next value for seq_host_id from system_range(1, ?)", new Object[]{count})) {
            for (int i = 0; i < count; i++) ids[i] = ((Number) ds.next().get(0)).longValue();
        }
        return ids;
    }

    public static long genGlobalLongId() {
        return genLongIds(null, 1)[0];
    }
}
