// Stand-in for the examine (cross-check) engine's upgrade entry (ExamineServiceHelper.examineUpgrade): the engine
// brings a model's examine definitions to its current version once; the stand-in records each model it upgrades in
// t_examine_upgrade(fmodelid, fupgradetime) (engine-schema.sql) and leaves models already there alone.
package kd.epm.eb.business.examine;

import java.util.Date;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class ExamineServiceHelper {

    /** Upgrades one model, or every model when the id is null. */
    public static void examineUpgrade(Long modelId) {
        DB.execute(DBRoute.of("epm"), "insert into t_examine_upgrade (fmodelid, fupgradetime) select fid, ? from t_eb_model"
                + " where fid not in (select fmodelid from t_examine_upgrade)" + (modelId == null ? "" : " and fid = ?"),
                modelId == null ? new Object[]{new Date()} : new Object[]{new Date(), modelId});
    }
}
