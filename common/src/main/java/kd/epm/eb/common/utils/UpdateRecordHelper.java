package kd.epm.eb.common.utils;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgFormConstant;

/**
 * Upgrade records (t_eb_updaterecord): one row per key, telling whether the work under that key is done, so that a
 * step marked so runs once.
 */
public class UpdateRecordHelper {

    public static boolean isUpdated(String key) {
        try (DataSet ds = DB.queryDataSet("isUpdated", BgFormConstant.DBROUTE,
                "select fisupdated from t_eb_updaterecord where fkey = ?", new Object[]{key})) {
            // Only "1" counts as done; a missing row or any other value means not done.
            return ds.hasNext() && "1".equals(ds.next().getString("fisupdated"));
        }
    }

    /** Replaces the record of the key. */
    public static void addRecord(String key, Long modelId, String remark, boolean updated) {
        // Deleting first keeps one row per key when a key is recorded again.
        DB.execute(BgFormConstant.DBROUTE, "delete from t_eb_updaterecord where fkey = ?", new Object[]{key});
        // A new id on each call; a null model is stored as 0, and "1"/"0" is what isUpdated reads.
        DB.execute(BgFormConstant.DBROUTE, "insert into t_eb_updaterecord (fid, fkey, fmodelid, fremark, fisupdated, fcreatetime)"
                + " values (?,?,?,?,?,?)", new Object[]{GlobalIdUtil.genGlobalLongId(), key, modelId == null ? 0L : modelId,
                remark, updated ? "1" : "0", new Date()});
    }
}
