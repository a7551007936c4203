/*
 * Lists the data sets of one model as number and name maps. Before querying, it checks that the
 * model exists, that its application type is not EB, and that the model is among those the current
 * user has permission on. Each failure throws KDBizException, so no partial list is ever returned.
 */
package kd.epm.eb.service.openapi.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.model.utils.ModelUtil;

public class DataSetServiceImpl {

    private static final Log log = LogFactory.getLog(DataSetServiceImpl.class);

    public List<Map<String, Object>> query(Map<String, Object> params) {
        log.info("DataSetServiceImpl_query:" + JSON.toJSONString(params));
        // A value that is present but not a string passes this check and then fails the cast with
        // ClassCastException.
        if (params.get("modelNumber") == null) {
            throw new KDBizException("param modelNumber is null");
        }
        String modelNumber = (String) params.get("modelNumber");

        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "id,number,reporttype", new QFilter[]{new QFilter("shownumber", "=", modelNumber)});
        if (model == null) {
            throw new KDBizException("model is not exists");
        }
        long modelId = model.getLong("id");
        String reportType = model.getString("reporttype");
        // reporttype holds the index that getEnumByIndex maps to an application type; EB models
        // are rejected here because they have no data sets.
        ApplicationTypeEnum app = ApplicationTypeEnum.getEnumByIndex(reportType);
        if (ApplicationTypeEnum.EB == app) {
            throw new KDBizException(ResManager.loadKDString("费用预算无数据集。", "DataSetServiceImpl_1", "epm-eb-mservice"));
        }
        // The permission entity depends on the application type: BG models are checked against the
        // nbg dimension manager entity, and every other non-EB type against the data set list.
        String entityType = "eb_datasetlist";
        if (ApplicationTypeEnum.BG == app) {
            entityType = "epm_dimensionmanager_nbg";
        }
        Set<Long> modelIds = ModelUtil.getModelIdsWithPerm(entityType, app);
        if (!modelIds.contains(modelId)) {
            throw new KDBizException(ResManager.loadKDString("无该体系权限", "DataSetServiceImpl_0", "epm-eb-mservice"));
        }

        DynamicObjectCollection datasets = QueryServiceHelper.query("eb_dataset", "id,number,name", new QFilter[]{new QFilter("model", "=", modelId)});
        List<Map<String, Object>> datasetList = new ArrayList<>(datasets.size());
        for (DynamicObject datasetDy : datasets) {
            // Each map carries only number and name; the id read by the query is not returned.
            Map<String, Object> dataset = new HashMap<>(16);
            dataset.put("number", datasetDy.getString("number"));
            dataset.put("name", datasetDy.getString("name"));
            datasetList.add(dataset);
        }
        return datasetList;
    }
}
