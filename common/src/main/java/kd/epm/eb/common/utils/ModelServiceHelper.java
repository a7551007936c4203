/*
 * Reads model facts from the epm route with raw SQL: the users who manage a model, and whether its
 * report type is BGMD.
 */
package kd.epm.eb.common.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * Model helpers: the managers of a model and its kind.
 */
public class ModelServiceHelper {

    /**
     * The users that manage a model: its model managers, with the system administrators and the model's creator when asked.
     */
    public static Set<Long> getManagersByModel(Long modelId, boolean withSysAdmin, boolean withCreator) {
        Set<Long> ids = new HashSet<>(16);
        String sql = "select fuserid from t_eb_modelmanager where fmodelid = ?";
        // The admin branch has no placeholder, so params only grow when the creator branch adds
        // its second '?'. Union also drops duplicate users.
        if (withSysAdmin) {
            sql += " union select fid from t_sec_user where fisadmin = '1'";
        }
        if (withCreator) {
            sql += " union select fcreatorid from t_eb_model where fid = ?";
        }
        Object[] params = withCreator ? new Object[]{modelId, modelId} : new Object[]{modelId};
        try (DataSet ds = DB.queryDataSet("getManagersByModel", DBRoute.of("epm"), sql, params)) {
            for (Row row : ds) {
                // Union takes its column names from the first select, so every row reads as
                // fuserid, including admin ids and the creator id.
                ids.add(row.getLong("fuserid"));
            }
        }
        ids.remove(0L);
        return ids;
    }

    public static boolean isBGMDModel(Long modelId) {
        return ApplicationTypeEnum.BGMD.getIndex().equals(getReportType(modelId));
    }

    /**
     * Returns null when no model row has the id, which isBGMDModel treats as not BGMD.
     */
    static String getReportType(Long modelId) {
        try (DataSet ds = DB.queryDataSet("getReportType", DBRoute.of("epm"), "select freporttype from t_eb_model where fid = ?", new Object[]{modelId})) {
            return ds.hasNext() ? ds.next().getString("freporttype") : null;
        }
    }
}
