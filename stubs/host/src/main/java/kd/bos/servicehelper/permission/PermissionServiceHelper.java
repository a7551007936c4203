// Stand-in for the host platform's permission service (PermissionServiceHelper): reads grants from t_perm_grant.
package kd.bos.servicehelper.permission;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermissionServiceHelper {
    /**
     * 1 when the user is an administrator (t_sec_user.fisadmin = '1') or holds a grant, directly or through one of
     * their groups, of that permission item on that app and entity, for that org or for every org (forgid 0); else 0.
     */
    public static int checkPermission(long userId, String orgEntity, long orgId, String appId, String entityNumber, String permItemId) {
        String sql = "select 1 from t_sec_user where fid = ? and fisadmin = '1' union all "
                + "select 1 from t_perm_grant g where (g.fuserid = ? or g.fgroupid in (select fgroupid from t_sec_usergroupmember where fuserid = ?))"
                + " and g.fappid = ? and g.fentitynumber = ? and g.fpermitem = ? and (g.forgid = 0 or g.forgid = ?)";
        try (DataSet ds = DB.queryDataSet("checkPermission", DBRoute.basedata, sql,
                new Object[]{userId, userId, userId, appId, entityNumber, permItemId, orgId})) {
            return ds.hasNext() ? 1 : 0;
        }
    }
}
