/*
 * Queries budget control records for a model and business model and returns them as a JSON list of
 * row maps. It loads the model cache and the model's user-defined dimension number-name map. For
 * models not built as EB models, that map is cut down to the enabled control dimensions.
 * ControlRecordUtils then builds the SQL from valueMap and turns each result row into a map. When
 * validation fails, the cache is missing or an exception is thrown, the result is plain message
 * text instead of JSON.
 */
package kd.epm.eb.service.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.bgControlRecord.ControlRecordUtils;
import kd.epm.eb.control.utils.BgControlUtils;
import kd.epm.eb.ebBusiness.serviceHelper.DimensionServiceHelper;
import kd.epm.eb.service.QueryControlRecordService;

/**
 * 预算控制记录表查询
 */
public class QueryControlRecordImpl implements QueryControlRecordService {

    private static final Log log = LogFactory.getLog(QueryControlRecordImpl.class);

    /**
     * On any failure this returns the message text rather than JSON; an exception is logged and
     * its message added to the text.
     */
    @Override
    public String queryBgControlRecord(Map<String, Object> valueMap, Long modelId, Long bussinessModeId) {
        // Filled alongside byModel; getRefDim treats its keys as dimension IDs and its values as
        // keys of byModel.
        Map<Long, String> map = new HashMap<>(16);
        StringBuilder message = new StringBuilder();
        try {
            // 多维模型上下文
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            if (modelCache != null) {
                // 模型自定义维度的number-name
                Map<String, String> byModel = DimensionServiceHelper.getUserDefineDimensionNumAndName(
                        modelCache.getModelobj().getId(),true, map);
                // Models built as EB models keep all user-defined dimensions; other models keep
                // only those enabled as control dimensions.
                if (!modelCache.getModelobj().isModelByEB()) {
                    // 非EB模型，只取管理控制维度
                    getRefDim(byModel, modelId, map, bussinessModeId);
                }
                // sql
                SqlBuilder sql = ControlRecordUtils.getSqlAppend(valueMap, modelCache, byModel, message, bussinessModeId);
                if (StringUtils.isNotEmpty(message.toString())) {
                    return message.toString();
                }
                // 返回的list
                List<Map<String, Object>> recordList = new ArrayList<>(16);
                try (DataSet ds = DB.queryDataSet("queryControlRecord", BgBaseConstant.epm, sql)) {
                    // Each row is converted and appended to recordList, and the column choice
                    // depends on byModel.
                    for (Row row : ds) {
                        ControlRecordUtils.returnDataDimList(modelCache, byModel, recordList, row);
                    }
                }
                return JSONUtils.toString(recordList);
            } else {
                // A missing model cache falls through to the final return, which sends back only
                // this text.
                message.append(ResManager.loadKDString("查询体系为空,请检查。",
                        "BgControlRecordApi_0", "epm-eb-mservice"));
            }
        } catch (Exception ex) {
            log.error(ex);
            return message.append(ex.getMessage()).toString();
        }
        return message.toString();
    }

    /**
     * 获取引用的维度
     *
     * @param byModel
     * @param modelId
     * @param map
     * @param bussinessModeId
     */
    private void getRefDim(Map<String, String> byModel, Long modelId, Map<Long, String> map, Long bussinessModeId) {
        // 模型启用的管理控制维度
        Set<Long> ctrlDims = BgControlUtils.getControlDimension(
                BgControlUtils.queryControlDimension(modelId, bussinessModeId));
        // Removes each dimension that is not an enabled control dimension. Example: map {10->"d1",
        // 20->"d2"} with control dimensions {10} removes "d2" from byModel.
        for (Map.Entry<Long, String> mapEntry : map.entrySet()) {
            if (!ctrlDims.contains(mapEntry.getKey())) {
                byModel.remove(map.get(mapEntry.getKey()));
            }
        }
    }
}
