package kd.epm.eb.common.utils;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Cube helpers.
 */
public class CubeUtils {

    /** Raises the version of the dimension's members (t_eb_dimversion), so that what was built from them is known stale. */
    public static void updateDimensionVersion(Long modelId, Long dimensionId) {
        // One merge inserts or increments: the first call stores version 1 and each later call
        // adds 1. The casts give the source select typed columns.
        DB.execute(DBRoute.of("epm"), "merge into t_eb_dimversion t using (select cast(? as bigint) m, cast(? as bigint) d) s"
                + " on t.fmodelid = s.m and t.fdimensionid = s.d when matched then update set fversion = t.fversion + 1"
                + " when not matched then insert (fmodelid, fdimensionid, fversion) values (s.m, s.d, 1)", new Object[]{modelId, dimensionId});
    }
}
