/*
 * Web-API entry that takes a list of bill ids and returns, for each one, the bill number and
 * entity number found in a budget control record table. It validates the data JSON and picks
 * either the shared EB table or a per-business-model table. It then builds an IN query with one
 * placeholder per id and collects the rows into a map keyed by fbizid. A result of more than 10000
 * rows fails instead of returning partial data.
 */
package kd.epm.eb.service.openapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * 获取预算管控明细数据关联单据信息
 * RelevanceBillApi
 */
public class RelevanceBillApi implements IBillWebApiPlugin {

    private static final Log log = LogFactory.getLog(RelevanceBillApi.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult result = null;
        try {
            String param = (String)params.get("data");
            if(param==null || StringUtils.isBlank(param)){
                return ApiResult.fail(ResManager.loadKDString("数据为空,请检查。", "BgControlRecordApi_2", "epm-eb-mservice", new Object[0]));
            }
            Map<String, Object> valueMap = SerializationUtils.fromJsonString(param, Map.class);
            if(valueMap==null || valueMap.size()==0){
                return ApiResult.fail(ResManager.loadKDString("数据为空,请检查。", "BgControlRecordApi_2", "epm-eb-mservice", new Object[0]));
            }
            //关联单据Id集合
            List<String> refbizId =null;
            Object relBillId = valueMap.get("relBillId");
            // Only a JSON list is accepted. A single id sent as a string leaves refbizId null and
            // fails below.
            if(relBillId instanceof List){
                refbizId = (List<String>) relBillId;
            }
            if(refbizId==null || refbizId.size()==0){
                return ApiResult.fail(ResManager.loadKDString("关联单据Id为空,请检查。", "BgControlRecordApi_3", "epm-eb-mservice", new Object[0]));
            }
            //是否为EB体系
            boolean isEb = true;
            Object modelByEb = valueMap.get("isModelByEB");
            if(modelByEb instanceof Boolean){
                isEb = (boolean) modelByEb;
            }
            //业务模型
            String bussinessModelId = null;
            Object bussiness = valueMap.get("bussinessModelId");
            // Only String and Long values are read. Any other type leaves the id null, which fails
            // below for a non-EB request.
            if(bussiness instanceof String){
                bussinessModelId = (String) bussiness;
            }else if(bussiness instanceof Long){
                bussinessModelId = String.valueOf(bussiness);
            }
            //业务模型Id拼入表名,只允许数字
            if(!isEb && (bussinessModelId==null || !bussinessModelId.matches("\\d+"))){
                return ApiResult.fail(ResManager.loadKDString("业务模型Id为空,请检查。", "BgControlRecordApi_4", "epm-eb-mservice", new Object[0]));
            }
            String crTable = null;
            if(isEb){
                crTable = "t_eb_bgcontrolrecord";
            }else{
                crTable = "t_eb_cr" + bussinessModelId ;
            }
            StringBuilder sql = getSqlAppend(refbizId,crTable);
            Map<String,String> recordMap = new HashMap<>(16);
            // The ids are bound as parameters in list order, matching the placeholders built by
            // sqlAppend.
            try (DataSet ds = DB.queryDataSet("relevanceBill", BgBaseConstant.epm, sql.toString(), refbizId.toArray())) {
                int count = 0;
                for (Row row : ds) {
                    count++;
                    // The count is checked before the row is read, so the 10001st row triggers the
                    // failure and the map built so far is dropped.
                    if(count>10000){
                        recordMap.clear();
                        return ApiResult.fail(ResManager.loadKDString("数据超过10000条", "SyncBudgetDataService_06", "epm-eb-business", new Object[0]));
                    }
                    String fbizid =row.getString("fbizid");
                    String fbiznumber =row.getString("fbiznumber");
                    String fentitynumber =row.getString("fentitynumber");
                    // The first row seen for each fbizid wins. For example, fbiznumber N1 and
                    // fentitynumber E1 are stored as "N1#E1", and later rows with the same fbizid
                    // are ignored.
                    recordMap.computeIfAbsent(fbizid, k -> fbiznumber +"#"+fentitynumber);
                }
            }
            // Ids with no control record give success with an empty map.
            result = ApiResult.success(recordMap);

        } catch (Exception ex) {
            log.error(ex);
            result = ApiResult.ex(ex);
        }
        return result;
    }
    /**
     * Produces "select ... from <table> where fbizid in (?,...)". Only the table name is joined
     * into the text; the ids stay as placeholders.
     */
    private StringBuilder getSqlAppend(List<String> refbizId,String crTable){
        StringBuilder sql = new StringBuilder();
        sql.append("select frefbizid,fbizid,fentitynumber,fbiznumber");

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("fbizid in (");
        sqlAppend(refbizId,sqlBuilder);

        sql.append(" from ").append(crTable);
        sql.append(" where ").append(sqlBuilder);
        log.info("ControlRecordUtils:sql:" + sql);
        return sql;
    }



    // 每个Id一个参数占位符
    private void sqlAppend(List<String> accountId, StringBuilder sqlBuilder) {
        for(int i = 0; i < accountId.size(); ++i) {
            sqlBuilder.append("?");
            // For three ids this writes "?,?,?)". An empty list would get no closing paren, but
            // the caller rejects empty lists first.
            if (i != accountId.size() - 1) {
                sqlBuilder.append(",");
            } else {
                sqlBuilder.append(")");
            }
        }
    }
}
