/*
 * Upgrade that fills fsplitbilltype for every approval bill from its parent link, in one pass over
 * t_eb_approvebill. Bills without a parent are marked 'N', every id that appears as a parent is
 * marked 'M', and every bill with a parent is marked 'C'. Each group is written with a single
 * IN-list update, and no update record is checked or written, so every run reclassifies all bills.
 */
package kd.epm.eb.service.approve;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;

public class CentralBillTypeUpgradeServiceImpl implements IUpgradeService {


    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            String sql = "select fid,fparentbillid from t_eb_approvebill";
            DataSet dataSet = DB.queryDataSet("queryApproveBill", DBRoute.of("epm"),sql);
            Set<Long> normalIds = new HashSet<>(16);
            Set<Long> mainIds = new HashSet<>(16);
            Set<Long> subIds = new HashSet<>(16);
            while (dataSet.hasNext()){
                Row row = dataSet.next();
                Long id = row.getLong("fid");
                Long parentId = row.getLong("fparentbillid");
                // Each row is classed only by its own parent link. The parent id is added to the
                // parent set by the child's row, whether or not that parent has a parent of its
                // own.
                if (IDUtils.isNull(parentId)){
                    normalIds.add(id);
                }else {
                    mainIds.add(parentId);
                    subIds.add(id);
                }
            }
            dataSet.close();
            // Order matters, because the updates run N, then M, then C, and a later update
            // overwrites an earlier one. A top-level bill with children ends as 'M', and a bill
            // that is both a child and a parent ends as 'C'.
            if (!normalIds.isEmpty()){
                SqlBuilder sqlBuilder=new SqlBuilder();
                sqlBuilder.append("update t_eb_approvebill set fsplitbilltype='N' where ",new Object[0]);
                sqlBuilder.appendIn("fid",normalIds.toArray());
                DB.execute(DBRoute.of("epm"),sqlBuilder);
            }
            if (!mainIds.isEmpty()){
                SqlBuilder sqlBuilder=new SqlBuilder();
                sqlBuilder.append("update t_eb_approvebill set fsplitbilltype='M' where ",new Object[0]);
                sqlBuilder.appendIn("fid",mainIds.toArray());
                DB.execute(DBRoute.of("epm"),sqlBuilder);
            }
            if (!subIds.isEmpty()){
                SqlBuilder sqlBuilder=new SqlBuilder();
                sqlBuilder.append("update t_eb_approvebill set fsplitbilltype='C' where ",new Object[0]);
                sqlBuilder.appendIn("fid",subIds.toArray());
                DB.execute(DBRoute.of("epm"),sqlBuilder);
            }

            result.setSuccess(true);
        } catch (Exception e) {
            // On any exception, the stack trace goes to the error info and the message to the log,
            // and success is false.
            String stackTraceStr = CommonServiceHelper.getStackTraceStr(e);
            result.setSuccess(false);
            result.setErrorInfo(stackTraceStr);
            result.setLog(e.getMessage());
        }
        return result;
    }
}
