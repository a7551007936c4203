/*
 * Moves the OLAP cube of every dataset in each report type '7' model into the database named by
 * that model's number. beforeExecuteSqlWithResult reads those models from t_eb_model and builds a
 * Model from each row. It hands each Model to updateByModel, which opens a connection per dataset
 * and calls alterCubeDatabase. A failure inside one model is logged and skipped, and success is
 * reported once the loop ends; only a failure outside that per-model try leaves the result
 * unsuccessful, with the stack trace as its log.
 */
package kd.epm.eb.service.rule;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekServiceFactory;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;

/**
 * 将报表类型为 7 的模型下各数据集立方调整到以模型编码命名的数据库
 */
public class KuaCubeUpgradeServiceImpl implements IUpgradeService {

    private static final Log log = LogFactory.getLog(KuaCubeUpgradeServiceImpl.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Starts unsuccessful, so any Throwable caught below returns false with the stack trace as
        // log.
        result.setSuccess(false);
        try {
            SqlBuilder sql = new SqlBuilder();
            // Every report type '7' model is read, newest id first.
            sql.append("select fid, fshownumber,fdatasource,freporttype from t_eb_model "
                    + "where freporttype = '7' order by fid desc");
            List<Map<String, Object>> models;
            try (DataSet ds = DB.queryDataSet("queryModel", BgBaseConstant.epm, sql)) {
                models = CommonServiceHelper.transDataSet(ds);
            }
            for (Map<String, Object> model : models) {
                Model modelInfo = new Model();
                // These casts sit outside the inner try, so a column of another type ends the
                // whole run instead of skipping only this model.
                modelInfo.setId((Long)model.get("fid"));
                modelInfo.setNumber((String)model.get("fshownumber"));
                modelInfo.setDataSourceId((Long)model.get("fdatasource"));
                modelInfo.setReportType((String)model.get("freporttype"));
                // One model's failure is only logged; the remaining models are still processed and
                // success is still reported.
                try {
                    updateByModel(modelInfo);
                } catch (Exception e) {
                    log.error("KuaCubeUpgradeServiceImpl-error:", e);
                }
            }
            result.setSuccess(true);

        } catch (Throwable e) {
            result.setLog(CommonServiceHelper.getStackTraceStr(e));
        }

        return result;
    }

    /**
     * An exception from one dataset leaves the method, so later datasets of the same model are not
     * altered; an empty dataset list does nothing.
     */
    public void updateByModel(Model model) {
        List<Dataset> datasets = DatasetServiceHelper.getAllDatasets(model.getId());
        for (Dataset dataset : datasets) {
            // Each dataset gets its own connection, closed by try-with-resources once its cube has
            // been altered.
            try (OlapConnection connection = ShrekCubeServiceHelper.getConnection(model, dataset)) {
                String cubeNumber = ShrekOlapUtils.getCubeNumber(dataset);
                ShrekServiceFactory.SHREK_CUBE.alterCubeDatabase(connection, cubeNumber, model.getNumber());
            }
        }
    }
}
