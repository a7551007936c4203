/*
 * Answers analysis queries about budget models, their datasets, their dimensions and dimension
 * members, returning a JSON string built from the base class's response map. The working methods
 * share one shape: start a default response, optionally validate an id, read entities through
 * QueryServiceHelper or the model cache, turn each row into an ordered map of id, number and name,
 * and store the list under the data key. Failures in these lookups are caught and reported under
 * the error key rather than thrown.
 */
package kd.epm.eb.service.analysis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.MetricUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;

public class AnalysisServiceImpl extends AbstractAnalysisServiceImpl implements AnalysisService {

    public String getDatabaseList() {
        // Passing null makes the base class generate a nanoTime-based version for this response.
        Map<String, Object> returnData = getDefaultReturnData(null);
        try {
            // 查出所有模型信息
            DynamicObjectCollection _models = QueryServiceHelper.query("epm_model", "id,shownumber,name", null, "shownumber");
            List<Map<String, String>> list = new ArrayList<>(_models.size());
            _models.forEach(m -> {
                Map<String, String> _model = new LinkedHashMap<>();
                _model.put("id", m.getString("id"));
                _model.put("number", m.getString("shownumber"));
                _model.put("name", m.getString("name"));
                list.add(_model);
            });

            returnData.put(AnalysisConstant.DATA_KEY, list);
        } catch (Exception ex) {
            dealException(ex, returnData);
        }
        return getJSONData(returnData);
    }

    public String getCubeList(String databaseId) {
        Map<String, Object> returnData = getDefaultReturnData(null);
        // 校验参数id有效性
        if (verifyModelId(databaseId, returnData)) {
            List<Map<String, String>> cubes = new ArrayList<>();
            try {
                DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache(IDUtils.toLong(databaseId), "epm_model");
                // A model that passes validation but loads as null yields an empty data list
                // rather than an error.
                if (model != null) {
                    // EB类型的体系直接作为数据集返回
                    if (StringUtils.equals(ApplicationTypeEnum.EB.getIndex(), model.getString("reporttype"))) {
                        Map<String, String> cube = new LinkedHashMap<>();
                        cube.put("id", model.getString("id"));
                        cube.put("number", model.getString("number"));
                        cube.put("name", model.getString("name"));
                        cubes.add(cube);
                    } else {
                        QFBuilder builder = new QFBuilder();
                        builder.add("model", "=", model.getLong("id"));
                        DynamicObjectCollection _datasets = QueryServiceHelper.query("eb_dataset", "id,number,name", builder.toArray(), "number");
                        _datasets.forEach(m -> {
                            Map<String, String> _cube = new LinkedHashMap<>();
                            _cube.put("id", m.getString("id"));
                            _cube.put("number", m.getString("number"));
                            _cube.put("name", m.getString("name"));
                            cubes.add(_cube);
                        });
                    }
                }
                returnData.put(AnalysisConstant.DATA_KEY, cubes);
            } catch (Exception ex) {
                dealException(ex, returnData);
            }
        }
        return getJSONData(returnData);
    }

    public String getDimensionAndMeasureList(String cubeId) {
        Map<String, Object> returnData = getDefaultReturnData(null);
        try {
            Map<String, Object> dataMap = new LinkedHashMap<>();
            // 维度
            List<Map<String, String>> dimensions = new ArrayList<>();
            dataMap.put(AnalysisConstant.DIMENSION_KEY, dimensions);

            QFBuilder builder = null;
            // The same id is tried as a model first and then as a dataset, so a value found in
            // both entities is treated as a model.
            Long _modelId = IDUtils.toLong(cubeId);
            // 如果是模型
            if (QueryServiceHelper.exists("epm_model", _modelId)) {
                builder = new QFBuilder();
                builder.add("model", "=", _modelId);
            } else if (QueryServiceHelper.exists("eb_dataset", _modelId)) {
                DynamicObject dataset = BusinessDataServiceHelper.loadSingleFromCache(_modelId, "eb_dataset", "id,model.id");
                Set<String> dimNumber = DatasetServiceHelper.getRefDimNumber(_modelId);
                // When the dataset references no dimensions, builder stays null and the response
                // ends up with neither data nor an error.
                if (dimNumber != null && !dimNumber.isEmpty()) {
                    builder = new QFBuilder();
                    builder.add("model", "=", dataset.getLong("model.id"));
                    builder.add("number", "in", dimNumber);
                }

            } else {
                returnData.put(AnalysisConstant.ERROR_KEY, ResManager.loadKDString("不存在指定id的预算体系或者数据集，请检查。", "AbstractAnalysisServiceImpl_3", "epm-eb-mservice", new Object[0]));
            }

            if (builder != null) {
                // 获取维度
                DynamicObjectCollection _dimension = QueryServiceHelper.query("epm_dimension", "id,number,name", builder.toArray(), "dseq,number");
                _dimension.forEach(d -> {
                    Map<String, String> _dimensionMap = new LinkedHashMap<>();
                    _dimensionMap.put("id", d.getString("id"));
                    _dimensionMap.put("number", d.getString("number"));
                    _dimensionMap.put("name", d.getString("name"));
                    dimensions.add(_dimensionMap);
                });
                // The data value is a map holding a single dimensions list, so the JSON nests it
                // one level down, for example data.dimensions[0].id.
                returnData.put(AnalysisConstant.DATA_KEY, dataMap);
            }

        } catch (Exception ex) {
            dealException(ex, returnData);
        }
        return getJSONData(returnData);
    }

    public String getDimensionMemberList(String cubeId, String dimensionId, String lastUpdateVersion) {
        Map<String, Object> returnData = getDefaultReturnData(lastUpdateVersion);
        // 校验参数id有效性
        if (verifyDimensionId(dimensionId, returnData)) {
            List<Map<String, String>> members = new ArrayList<>();
            try {
                DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(IDUtils.toLong(dimensionId), "epm_dimension");
                IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(object.getLong("model.id"));
                // Members come from the model cache, looked up by the dimension number rather than
                // by a database query.
                Dimension dimension = modelCacheHelper.getDimension(object.getString("number"));
                // 存在指定id的预算维度
                if (dimension != null) {
                    // Only the dimension numbered Metric gets the extra dataType field;
                    // MetricUtils.isNumeric on a member's datatype gives NUMBER, and anything else
                    // is reported as STRING.
                    boolean hasMetric = "Metric".equals(dimension.getNumber());
                    // 获取维度分级的成员
                    List<Member> _members = dimension.getAllMemberSort();
                    _members.forEach(m -> {
                        Map<String, String> _member = new LinkedHashMap<>();
                        _member.put("id", String.valueOf(m.getId()));
                        _member.put("number", m.getNumber());
                        _member.put("name", m.getName());
                        // The list from getAllMemberSort is flat, so each entry carries its
                        // parentId for the caller to rebuild the hierarchy.
                        _member.put("parentId", String.valueOf(m.getParentId()));
                        // 指标维度特殊处理
                        if (hasMetric) {
                            if (MetricUtils.isNumeric(m.getDatatype())) {
                                _member.put("dataType", "NUMBER");
                            } else {
                                _member.put("dataType", "STRING");
                            }
                        }
                        members.add(_member);
                    });
                    returnData.put(AnalysisConstant.DATA_KEY, members);
                }
            } catch (Exception ex) {
                dealException(ex, returnData);
            } finally {
                // Runs on success and failure alike, so the context obtained through getOrCreate
                // is removed on every path once the request finishes.
                ModelCacheContext.remove();
            }
        }
        return getJSONData(returnData);
    }

    public String getDataSet(String cubeId, String dimensionIds, String measureIds, String filters, String lastUpdateVersion) {
        return null;
    }
}
