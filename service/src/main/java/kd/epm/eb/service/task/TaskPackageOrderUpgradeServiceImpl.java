/*
 * Renumbers ftpseq in t_eb_tasklist so that, within each model, task packages are numbered 1, 2, 3
 * … in creation order. queryModelTaskPackageMap groups package ids by model id in fcreatedate
 * order. upgradeTaskPackageOrder turns list positions into sequence numbers and sends a single
 * batch update. beforeExecuteSqlWithResult runs this in a new transaction that is marked for
 * rollback on any exception.
 */
package kd.epm.eb.service.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 按模型分组，依创建时间重排任务包顺序（ftpseq）
 */
public class TaskPackageOrderUpgradeServiceImpl implements IUpgradeService {

    private static final String SQL = "update t_eb_tasklist set ftpseq = ? where fid = ? ";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        try (TXHandle tx = TX.requiresNew("TaskPackageOrderUpgrade")) {
            try {
                upgradeTaskPackageOrder(result);
            } catch (Exception e) {
                result.setSuccess(false);
                StackTraceElement[] arr = e.getStackTrace();
                StringBuilder sb = new StringBuilder();
                for(StackTraceElement ele:arr){
                    sb.append(ele.toString()).append("\r\n");
                }
                // The log may already hold the map size written by upgradeTaskPackageOrder, so the
                // exception message is appended after a separator instead of replacing it.
                if(result.getLog() != null){
                    result.setLog(result.getLog()+ "--\r\n---" + e.getMessage());
                } else{
                    result.setLog(e.getMessage());
                }
                result.setErrorInfo(sb.toString());
                // Marks the new transaction for rollback, so no renumbering is committed when any
                // step failed; the stack trace, one frame per line, goes into the error info.
                tx.markRollback();
            }
        }
        return result;
    }

    private void upgradeTaskPackageOrder(UpgradeResult result) {

        Map<Long, List<Long>> taskPackageMap = queryModelTaskPackageMap();

        result.setLog(String.format("taskPackageMap size %s.", taskPackageMap.size()));

        List<Object[]> params = new ArrayList<>();
        for (Map.Entry<Long, List<Long>> entry : taskPackageMap.entrySet()) {
            List<Long> taskPackageIds = entry.getValue();
            for (int i = 0; i < taskPackageIds.size(); i++) {
                // Numbers start at 1 and restart for each model: a model whose packages were
                // created in order A, B, C gives A=1, B=2, C=3. The HashMap's model order does not
                // matter, since models do not share numbers.
                params.add(new Object[]{i + 1, taskPackageIds.get(i)});
            }
        }

        // No batch is sent when no row qualified, for example on an empty table.
        if (!params.isEmpty()) {
            DB.executeBatch(DBRoute.of("epm"), SQL, params);
        }
    }

    /**
     * key(modelid):[
     * 按 create_date 排序后的 任务包id
     * ]
     */
    private Map<Long, List<Long>> queryModelTaskPackageMap() {
        Map<Long, List<Long>> taskPackageMap = new HashMap<>(16);
        // Each model's list is appended in fcreatedate order, which is what fixes the sequence;
        // rows with equal dates get no order from this query.
        try (DataSet ds = DB.queryDataSet("queryTaskPackage", DBRoute.of("epm"),
                "select fid,fmodelid from t_eb_tasklist where 1=1 order by fcreatedate;",
                null)) {

            while (ds != null && ds.hasNext()) {
                Row row = ds.next();
                Long taskPackageId = row.getLong("fid");
                Long modelId = row.getLong("fmodelid");

                // Rows whose id or model id fails IDUtils.isNotEmptyLong are left out, so their
                // ftpseq stays as it was.
                if (IDUtils.isNotEmptyLong(taskPackageId) && IDUtils.isNotEmptyLong(modelId)) {
                    List<Long> taskPackageIds = taskPackageMap.computeIfAbsent(modelId, (key) -> new ArrayList<>(10));
                    taskPackageIds.add(taskPackageId);
                }
            }
        }
        return taskPackageMap;
    }
}
