/*
 * Web-API entry that queries budget control records. It parses the data JSON, finds the model
 * cache and the business model from it, builds the SQL through ControlRecordUtils.getSqlAppend,
 * and hands each result row to returnDataDimList. Problems found while building the SQL are
 * gathered in a message buffer and returned as a failure instead of running the query.
 */
package kd.epm.eb.service.openapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.api.ApiResult;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.bgControlRecord.ControlRecordUtils;
import kd.epm.eb.ebBusiness.serviceHelper.DimensionServiceHelper;

/**
 * 调用预算管控单据查询
 * BgControlRecordApi
 *
 */
public class BgControlRecordApi implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult result = null;
        try {
            // A null params map throws here and ends in the catch, so the caller gets an exception
            // result rather than the failure message.
            String param = (String)params.get("data");
            if(param==null || StringUtils.isBlank(param)){
                result = ApiResult.fail(ResManager.loadKDString("查询失败,参数为空。", "BgControlRecordApi_1", "epm-eb-mservice", new Object[0]));
                return result;
            }
            Map<String, Object> valueMap = SerializationUtils.fromJsonString(param, Map.class);
            //查询体系
            IModelCacheHelper modelCache = ControlRecordUtils.getModelCache(valueMap);
            if(modelCache ==null){
                result = ApiResult.fail(ResManager.loadKDString("查询体系为空,请检查。", "BgControlRecordApi_0", "epm-eb-mservice", new Object[0]));
                return result;
            }
            //业务模型
            long businessModelId = ControlRecordUtils.getBusinessModelId(valueMap, modelCache);
            // getSqlAppend writes any problem text into this buffer. The query runs only when the
            // buffer stays empty.
            StringBuilder message = new StringBuilder();
            //自定义维度 num-name
            Map<String, String> byModel = DimensionServiceHelper.getUserDefineDimensionNumAndNameByModel(modelCache.getModelobj().getId(), true);
            /*自定义维度查询 value1 and value2
            入参:key--维度number//自定义维度和单据头的维度设置名称
                value--成员编码或单据头key(要满足一个条件)*/
            SqlBuilder sql = ControlRecordUtils.getSqlAppend(valueMap, modelCache, byModel, message, businessModelId);
            if(!StringUtils.isNotEmpty(message.toString())){
                List<Map<String, Object>> recordList = new ArrayList<>(16);
                // The try-with-resources block closes the DataSet even if a row conversion throws.
                try (DataSet ds = DB.queryDataSet("queryControlRecord", BgBaseConstant.epm, sql)) {
                    for (Row row : ds) {
                        // returnDataDimList adds the row's data to recordList. The user-defined
                        // dimension number-to-name map is passed along for it to use.
                        ControlRecordUtils.returnDataDimList(modelCache, byModel, recordList, row);
                    }
                }
                result = ApiResult.success(recordList);
            } else {
                result = ApiResult.fail(message.toString());
            }
        } catch (Exception ex) {
            result = ApiResult.ex(ex);
        }
        return result;
    }
}
