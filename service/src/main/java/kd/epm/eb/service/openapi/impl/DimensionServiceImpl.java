/*
 * Returns the dimensions of a model as maps holding number, name, id, memberModel and shortNumber.
 * It first finds the model by number and checks the current user's permission on it. EB models
 * then take all dimensions from the model cache. Other types take the dimensions of one data set
 * found by number, and BG models are forced to use the data set numbered "default". Failures throw
 * KDBizException.
 */
package kd.epm.eb.service.openapi.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.model.utils.ModelUtil;

public class DimensionServiceImpl {
    private static final Log log = LogFactory.getLog(DimensionServiceImpl.class);

    public List<Map<String, Object>> query(Map<String, Object> params) {
        log.info("query:" + JSON.toJSONString(params));
        if (params.get("modelNumber") == null) {
            throw new KDBizException("param modelNumber is null");
        }
        String modelNumber = (String) params.get("modelNumber");
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "id,number,reporttype", new QFilter[]{new QFilter("shownumber", "=", modelNumber)});
        if (model == null) {
            throw new KDBizException("model is not exists");
        }
        long modelId = model.getLong("id");
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        String reportType = model.getString("reportType");
        ApplicationTypeEnum app = ApplicationTypeEnum.getEnumByIndex(reportType);
        // Non-BG models, EB included, are checked against the general dimension manager entity.
        String entityType = "epm_dimensionmanager";
        if (ApplicationTypeEnum.BG == app) {
            // This writes into the caller's params map and overrides any datasetNumber sent, so BG
            // requests always read the "default" data set.
            params.put("datasetNumber", "default");
            entityType = "epm_dimensionmanager_nbg";
        }
        Set<Long> modelIds = ModelUtil.getModelIdsWithPerm(entityType, app);
        if (!modelIds.contains(modelId)) {
            throw new KDBizException(ResManager.loadKDString("无该体系权限", "DataSetServiceImpl_0", "epm-eb-mservice"));
        }
        List<Dimension> dimensionList;
        // EB ignores datasetNumber entirely; every other type requires it and throws when it is
        // absent.
        if (ApplicationTypeEnum.EB == app) {
            dimensionList = modelCacheHelper.getDimensionList();
        }else {
            if (params.get("datasetNumber") == null) {
                throw new KDBizException("param datasetNumber is null");
            }
            String datasetNumber = (String) params.get("datasetNumber");
            QFilter modelFilter = new QFilter("model", "=", modelId);
            QFilter numberFilter = new QFilter("number", "=", datasetNumber);
            // Data set numbers are matched only within this model, so a data set with the same
            // number in another model is not found.
            DynamicObject dataset = QueryServiceHelper.queryOne("eb_dataset", "id,number", new QFilter[]{modelFilter, numberFilter});
            if (dataset == null) {
                throw new KDBizException("dataset is not exists");
            }
            dimensionList = modelCacheHelper.getDimensionList(dataset.getLong("id"));
        }
        List<Map<String, Object>> dimensions = new ArrayList<>(10);
        // A null list from the cache yields an empty result rather than an error.
        if (dimensionList != null) {
            for (Dimension dimension : dimensionList) {
                Map<String, Object> dimensionMap = new HashMap<>(16);
                dimensionMap.put("number", dimension.getNumber());
                dimensionMap.put("name", dimension.getName());
                dimensionMap.put("id", dimension.getId());
                dimensionMap.put("memberModel", dimension.getMemberModel());
                dimensionMap.put("shortNumber", dimension.getShortNumber());
                dimensions.add(dimensionMap);
            }
        }
        return dimensions;
    }
}
