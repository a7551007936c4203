package kd.epm.eb.common.reportprocess.helper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.approveBill.Entity.ApproveBillInfo;

/**
 * Reads approval bills (t_eb_approvebill).
 */
public class ApproveBillHelper {

    /** The bill of that id, or null when there is none. */
    public static ApproveBillInfo queryBill(Long billId) {
        try (DataSet ds = DB.queryDataSet("queryApproveBill", DBRoute.of("epm"),
                "select fid, fparentbillid from t_eb_approvebill where fid = ?", new Object[]{billId})) {
            // With no row there is no bill, so the caller gets null rather than an exception.
            if (!ds.hasNext()) {
                return null;
            }
            // Only the first row is read.
            Row row = ds.next();
            return new ApproveBillInfo(row.getLong("fid"), row.getLong("fparentbillid"));
        }
    }
}
