/*
 * Web API plugin that lists the dimensions of a model, optionally narrowed to one data set, as
 * maps keyed membermodel, number, name and shortnumber. The model is looked up by number through
 * BcmQueryService, and its dimensions come from the model cache obtained by the model id. Any
 * exception is caught, logged and returned as the result message instead of propagating, so
 * callers must inspect the message field.
 */
package kd.epm.eb.service.openapi.cube;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.openapi.BcmQueryService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;

public class ModelMemberQueryApi implements IBillWebApiPlugin {

    private static final Log log = LogFactory.getLog(ModelMemberQueryApi.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult result=new ApiResult();
        try {
            Object model = params.get("modelNumber");
            // Only presence is checked here; a non-string value fails the cast below with
            // ClassCastException, which the catch turns into the message.
            if (model != null) {
                log.info("modelNumber:" + model);
                DynamicObject queryModel=BcmQueryService.getInstance().queryModel((String) model);
                if(queryModel!=null){
                    List<Map<String, String>> data = new ArrayList<>(16);
                    IModelCacheHelper modelCacheHelper=ModelCacheContext.getOrCreate(queryModel.getLong("id"));

                    Object dataSetNumber = params.get("dataSetNumber");
                    // When dataSetNumber is absent or not a string, the else branch returns every
                    // dimension of the model instead of reporting an error.
                    if (dataSetNumber instanceof String) {
                        log.info("dataSetNumber:" + dataSetNumber);
                        DynamicObject dataSet=BcmQueryService.getInstance().queryDataSet((String) dataSetNumber,modelCacheHelper.getModelobj().getId());
                        // An unknown data set leaves data empty, so the result carries an empty
                        // list and no message.
                        if(dataSet!=null) {
                            List<Dimension> dimensions = modelCacheHelper.getDimensionList(dataSet.getLong("id"));
                            // ImmutableMap.of rejects null values, so a dimension missing any of
                            // these four fields throws and the whole call ends as an error
                            // message.
                            dimensions.forEach(dim -> data.add(ImmutableMap.of("membermodel", dim.getMemberModel()
                                    , "number", dim.getNumber()
                                    , "name", dim.getName()
                                    , "shortnumber", dim.getShortNumber())));
                        }
                    }else {
                        List<Dimension> dimensionList = modelCacheHelper.getDimensionList();
                        dimensionList.forEach(dim -> data.add(ImmutableMap.of("membermodel", dim.getMemberModel()
                                , "number", dim.getNumber()
                                , "name", dim.getName()
                                , "shortnumber", dim.getShortNumber())));
                    }
                    result.setData(data);
                }else {
                    result.setMessage(ResManager.loadKDString("体系不存在，请检查。",
                            "ModelMemberQueryApi_0",
                            "epm-eb-mservice"));
                }
            } else {
                // The exception is caught just below, so a missing model number also ends as a
                // result message rather than escaping.
                throw new KDBizException(ResManager.loadKDString("体系编码为空或者数据格式有误。", "CommonApi_3", "epm-eb-mservice"));
            }
        } catch (Exception e) {
            log.error("ModelMemberQueryApi:error", e);
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
