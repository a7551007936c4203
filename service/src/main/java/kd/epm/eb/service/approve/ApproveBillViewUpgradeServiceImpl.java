/*
 * One-time upgrade that copies an org view id onto each approval bill from the scheme or task it
 * came from. getViewMap loads view ids from t_eb_rptscheme and t_eb_tasklist into one map keyed by
 * a type prefix and a source id. getToUpdateViewParams matches each approval bill's process type
 * and source id against that map to build update rows, and the batch update then runs in one
 * transaction. An update record named AppBillViewUpgrade marks completion, so later runs skip the
 * work but still report success.
 */
package kd.epm.eb.service.approve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.UpdateRecordHelper;

public class ApproveBillViewUpgradeServiceImpl implements IUpgradeService {

    private static final Log log = LogFactory.getLog(ApproveBillViewUpgradeServiceImpl.class);

    /**
     * Parameters are bound in order, view id first and bill id second, matching the pairs built in
     * getToUpdateViewParams.
     */
    private static final String sql = "update t_eb_approvebill set forgviewid = ? where fid = ?";


    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Failure is the default, and success is set only after the work finishes or is skipped.
        result.setSuccess(false);
        try {
            boolean updated = UpdateRecordHelper.isUpdated("AppBillViewUpgrade");
            if (!updated){

                List<Object[]> params = new ArrayList<>(16);

                Map<String,Long> view = getViewMap();

                getToUpdateViewParams(view,params);

                try (TXHandle tx = TX.required("ApproveTypeUpgradeServiceImpl")) {
                    try {
                        if (params.size() != 0) {
                            // Any error marks the transaction for rollback and is rethrown. The
                            // outer catch then puts the stack trace in the result log and leaves
                            // success false.
                            DB.executeBatch(DBRoute.of("epm"),sql,params);
                        }
                    } catch (Throwable e) {
                        tx.markRollback();
                        throw e;
                    }
                }

                // This record is written only after the batch succeeds, so a run that throws does
                // not add it and the update runs again on the next upgrade.
                UpdateRecordHelper.addRecord("AppBillViewUpgrade",null,null,true);
            }
            result.setSuccess(true);
        }catch (Throwable throwable){
            String stackTraceStr = CommonServiceHelper.getStackTraceStr(throwable);
            result.setLog(stackTraceStr);
        }
        return result;
    }

    private Map<String,Long> getViewMap(){
        Map<String,Long> view = new HashMap<>(16);

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid, forgviewid from t_eb_rptscheme",new Object[0]);
        try (DataSet ds = DB.queryDataSet("querySchemeView",
                DBRoute.of("epm"), sqlBuilder)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long id = row.getLong("fid");
                Long scheme = row.getLong("forgviewid");
                // Rows with a null or zero id or view are skipped, so a zero view is never copied
                // onto a bill.
                if (id != null && id != 0 && scheme != null && scheme != 0){
                    // 2: 方案类型
                    view.put("2&"+ id, scheme);
                }
            }
        }

        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid, forgview from t_eb_tasklist",new Object[0]);
        try (DataSet ds = DB.queryDataSet("queryTaskView",
                DBRoute.of("epm"), sqlBuilder)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long id = row.getLong("fid");
                Long task = row.getLong("forgview");
                if (id != null && id != 0 && task != null && task != 0){
                    // 1: 任务类型
                    view.put("1&"+ id, task);
                }
            }
        }

        return view;
    }

    private void getToUpdateViewParams(Map<String,Long> viewMap, List<Object[]> params){
        // An empty map means no bill can match, so the bills table is not read at all.
        if (viewMap == null || viewMap.size() == 0){
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,frptprocesstype, fsourceid from t_eb_approvebill",new Object[0]);
        try (DataSet ds = DB.queryDataSet("queryApproveScheme",
                DBRoute.of("epm"), sqlBuilder)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long source = row.getLong("fsourceid");
                String rptType = row.getString("frptprocesstype");
                Long fid = row.getLong("fid");
                // The key joins the bill's process type and source id in the same way getViewMap
                // builds it. For example, type "1" with source 42 looks up "1&42", which is the
                // task with id 42. A bill whose pair matches no scheme or task gets no update row.
                Long viewId = viewMap.get(rptType + "&" + source);
                if (viewId != null && viewId != 0L){
                    Object[] param = new Object[]{viewId,fid};
                    params.add(param);
                }
            }
        }
    }
}
