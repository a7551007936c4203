package kd.epm.eb.common.cache;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Versions of the member permissions of a dimension (t_eb_membpermver): raised whenever its members or its permission
 * records change, so that what was derived from them is known to be stale.
 */
public class DimMembPermVerHelper {

    public static void updateVer4MembChanged(Long bizModelId, Long modelId, Long dimensionId, String reason) {
        DBRoute route = DBRoute.of("epm");
        // The version is raised in place, keeping one row per model, business model and dimension.
        // When no row exists yet, one is inserted with version 1.
        if (DB.update(route, "update t_eb_membpermver set fver = fver + 1, freason = ? where fmodelid = ? and fbizmodelid = ? and fdimensionid = ?",
                new Object[]{reason, modelId, bizModelId, dimensionId}) == 0) {
            DB.execute(route, "insert into t_eb_membpermver (fmodelid, fbizmodelid, fdimensionid, fver, freason) values (?, ?, ?, 1, ?)",
                    new Object[]{modelId, bizModelId, dimensionId, reason});
        }
    }
}
