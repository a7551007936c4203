/*
 * Upgrade step that rewrites id-typed data-integration fields into their newer form, once per
 * environment. The entry point returns at once if an update record for its key already exists.
 * Otherwise it runs updateMemberMap and then updateExecuteCondition inside one new transaction and
 * writes the record. updateMemberMap turns the raw dataset, view and dimension ids of each mapping
 * row into a serialized system setting. updateExecuteCondition replaces each query's dataset id
 * with its business model id and adds one link row per query to the integration scheme. If either
 * step throws, the transaction is rolled back and the failure is reported in the UpgradeResult
 * instead of being thrown.
 */
package kd.epm.eb.service.integration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.business.dataintegration.entity.syssetting.EbSysSetting;
import kd.epm.eb.business.easupgrade.utils.EASDataIntegrationUtil;
import kd.epm.eb.common.constant.BgFormConstant;
import kd.epm.eb.common.dataintegration.DataIntegrationType;
import kd.epm.eb.common.dataintegration.IntegrationSchemeType;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.SqlBatchUtils;
import kd.epm.eb.common.utils.UpdateRecordHelper;

/**
 *
 * 需要修正id类型的字段
 * 1、映射关系中的系统信息、集成场景、集成对应维度；
 * 2、取数条件中的模型等id类型的字段
 */

public class DataIntegrationUpService implements IUpgradeService {


	/**
	 * Used both as the name of the completion record and as the transaction name.
	 */
	private static final String updateKey = "DataIntegrationUpService";

	/**
	 * 数据集成字段修正
	 * @param ver 升级版本号
	 * @param iteration 升级小版本号
	 * @param dbKey 数据库
	 * @param sqlFileName 升级文件名
	 */
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		result.setSuccess(true);
		// Makes the upgrade idempotent: a rerun after success does nothing and still reports
		// success.
		if(UpdateRecordHelper.isUpdated(updateKey)){
			return result;
		}
		//ID类型字段修正需要同一事务
		try (TXHandle tx = TX.requiresNew(updateKey)) {
			try {
				// Both methods and the completion record share the transaction, so a failure rolls
				// back all writes, the record included, and the upgrade can be run again.
				updateMemberMap();
				updateExecuteCondition();
				UpdateRecordHelper.addRecord(updateKey,null,null,true);
			}  catch (Exception ex){
				// The transaction is marked for rollback rather than the exception being rethrown,
				// so the upgrade framework gets a failed result that carries the message and stack
				// trace.
				tx.markRollback();
				result.setSuccess(false);
				result.setLog(ex.getMessage());
				result.setErrorInfo(CommonServiceHelper.getStackTraceStr(ex));
			}
		}
		return result;
	}

	/**
	 * 修正数据集成维度信息中的id类型字段
	 */
	private void updateMemberMap(){
		String querySql = "select fdimtarget,fdimview,fdataset,fid,ftype from t_eb_integration_map";
		List<Object[]> updateValForSource = new LinkedList<>();
		List<Object[]> updateValForTarget = new LinkedList<>();
		try (DataSet dataSet = DB.queryDataSet("updateMemberMap", BgFormConstant.DBROUTE, querySql)) {
			// One setting object is reused for every row; this works because all three fields are
			// assigned again at the start of each iteration before serialization.
			EbSysSetting setting = new EbSysSetting();
			for (Row row : dataSet) {
				Object[] rowVal = new Object[3];
				setting.setDataset(row.getLong("fdataset"));
				setting.setView(row.getLong("fdimview"));
				setting.setDim(row.getLong("fdimtarget"));
				// A stored 0 means "not set", so view and dataset become null in the serialized
				// setting, while a row whose dimension is 0 is skipped and left unchanged.
				if(setting.getView()==0){
					setting.setView(null);
				}
				if(setting.getDataset()==0){
					setting.setDataset(null);
				}
				if(setting.getDim()==0){
					continue;
				}
				// The array order (setting, scheme type, fid) matches the placeholders of the two
				// update statements below.
				rowVal[0] = EASDataIntegrationUtil.serSysSetting(setting);
				rowVal[1] = IntegrationSchemeType.CUSTOM.getVal();
				rowVal[2] = row.getLong("fid");
				// Input-type mappings get the setting in the target-system column, and every other
				// type gets it in the source-system column; both are marked as custom schemes.
				if(DataIntegrationType.INPUT.getVal().equals(row.getString("ftype"))){
					updateValForTarget.add(rowVal);
				} else {
					updateValForSource.add(rowVal);
				}
			}
		}
		if(updateValForSource.size()>0){
			String sourceInsertSql = "update t_eb_integration_map set fsourcesysinfo = ? ,fschemetype = ? where fid = ?";
			DB.executeBatch(BgFormConstant.DBROUTE, sourceInsertSql, updateValForSource);
		}
		if(updateValForTarget.size()>0){
			String sourceInsertSql = "update t_eb_integration_map set ftargetsysinfo = ? ,fschemetype = ? where fid = ?";
			DB.executeBatch(BgFormConstant.DBROUTE, sourceInsertSql, updateValForTarget);
		}
	}


	/**
	 * 修正取数条件和集成信息中的id类型字段
	 */
	private void updateExecuteCondition() {
		//条件
		List<Object[]> conditionRowsVal = new LinkedList<>();
		String querySql = "select fid,fdatasetid,fintegrationid from t_eb_integration_query";
		Set<Long> datasetIds = new HashSet<>(16);
		//数据集成
		List<Object[]> integrationRowsVal = new LinkedList<>();
		try (DataSet dataSet = DB.queryDataSet("updateExecuteCondition", BgFormConstant.DBROUTE, querySql)) {
			for (Row row : dataSet) {
				Long datasetId = row.getLong("fdatasetid");
				Long integrationSchemeId = row.getLong("fintegrationid");
				// Queries missing either the dataset or the integration scheme are skipped, so
				// they get neither a business model update nor a link row.
				if(datasetId==0||integrationSchemeId==0){
					continue;
				}
				Long rowId = row.getLong("fid");
				// Slot 0 holds the dataset id for now and is replaced by the business model id
				// below; the order matches "set fbizmodelid = ? where fid = ?".
				conditionRowsVal.add(new Long[]{datasetId,rowId});
				// The layout (query id, scheme id, new primary key) follows the insert column
				// order; the key slot is filled once the ids have been generated in bulk.
				integrationRowsVal.add(new Long[]{rowId,integrationSchemeId,null});
				datasetIds.add(datasetId);
			}
		}
		if(conditionRowsVal.size()==0){
			return;
		}
		Map<Long, Long> datasetBizModelMap = new HashMap<>(16);
		if(datasetIds.size()>0){
			// One placeholder is generated for each distinct dataset id, so every dataset is
			// looked up in a single query.
			querySql = "select fid,fbizmodelid from t_eb_dataset where fid in (" + SqlBatchUtils.getBatchParamsSql(datasetIds.size()) + ")";
			try (DataSet dataSet = DB.queryDataSet("updateExecuteCondition_datasetBizModelMap", BgFormConstant.DBROUTE, querySql,datasetIds.toArray())) {
				for (Row row : dataSet) {
					datasetBizModelMap.put(row.getLong("fid"),row.getLong("fbizmodelid"));
				}
			}
		}
		for (Object[] row : conditionRowsVal) {
			// A dataset that is not found in t_eb_dataset leaves null here, which is written as
			// the business model id.
			row[0] = datasetBizModelMap.get(row[0]);
		}
		// Exactly one global id is requested per link row, so the index never goes past the array.
		long[] ids = GlobalIdUtil.genGlobalLongIds(integrationRowsVal.size());
		int index = 0;
		for (Object[] row : integrationRowsVal) {
			row[2] = ids[index++];
		}
		String updateSql = "update t_eb_integration_query set fbizmodelid = ? where fid = ?";
		DB.executeBatch(BgFormConstant.DBROUTE, updateSql,conditionRowsVal);

		String insertSql = "insert into t_eb_integrationquery_ins (fid,fbasedataid,fpkid) values(?,?,?)";
		DB.executeBatch(BgFormConstant.DBROUTE, insertSql,integrationRowsVal);
	}
}
