/*
 * Web API plugin that confirms a model exists and echoes its number and name. When both
 * dataSetNumber and dataSetName are given, it also echoes the matching data set's number and name.
 * The response data is a one-element list holding a single map. Each problem is reported through
 * the result message, and exceptions are caught and logged instead of thrown.
 */
package kd.epm.eb.service.openapi.cube;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.openapi.BcmQueryService;

public class ModelQueryApi implements IBillWebApiPlugin {

    private static final Log log = LogFactory.getLog(ModelQueryApi.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult result = new ApiResult();
        try {
            Object model = params.get("modelNumber");
            Object dataSetNumber = params.get("dataSetNumber");
            Object dataSetName = params.get("dataSetName");
            log.info("modelNumber:" + model);
            if (model instanceof String) {
                List<Map<String, String>> data = new ArrayList<>(2);
                Map<String, String> retMap = new HashMap<>(4);
                DynamicObject queryModel = BcmQueryService.getInstance().queryModel((String) model);
                if (queryModel != null) {
                    retMap.put("modelNumber", queryModel.getString("shownumber"));
                    retMap.put("modelName", queryModel.getString("name"));
                    // The data set lookup runs only when both parameters are strings; if either is
                    // missing, only the model fields are returned and no message is set.
                    if (dataSetNumber instanceof String && dataSetName instanceof String) {
                        DynamicObject dataSet = BcmQueryService.getInstance().queryDataSet((String) dataSetNumber, (String) dataSetName, queryModel.getLong("id"));
                        if (dataSet != null) {
                            retMap.put("dataSetNumber", dataSet.getString("number"));
                            retMap.put("dataSetName", dataSet.getString("name"));
                        } else {
                            // A missing data set still returns the model fields, because data is
                            // set below regardless, so callers must check both data and message.
                            result.setMessage(ResManager.loadKDString("数据集不存在,请检查",
                                    "ModelMemberQueryApi_1",
                                    "epm-eb-mservice"));

                        }

                    }
                    // Example: an existing modelNumber "M01" with no data set parameters yields
                    // data [{modelNumber, modelName}] and no message.
                    data.add(retMap);
                    result.setData(data);
                } else {
                    result.setMessage(ResManager.loadKDString("体系不存在，请检查。",
                            "ModelMemberQueryApi_0",
                            "epm-eb-mservice"));
                }
            } else {
                result.setMessage(ResManager.loadKDString("体系编码传参不正确，请检查。",
                        "ModelQueryApi_1",
                        "epm-eb-mservice"));
            }
        } catch (Exception e) {
            log.error("ModelQueryApi:error", e);
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
