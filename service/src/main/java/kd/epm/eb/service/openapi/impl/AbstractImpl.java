package kd.epm.eb.service.openapi.impl;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

/**
 * What the member services share: reading a request into an ApiObject, the user's permission on the members that a
 * request names, the model cache of the request, and the trace log.
 */
public abstract class AbstractImpl {

    /** What a request does, with the action named in permission messages. */
    public enum Type {
        /**
         * UPDATE and UPDATENAME share a name, so their permission messages read the same.
         */
        QUERY("查询"), ADDNEW("新增"), UPDATE("修改"), DELETE("删除"), MOVE("移动"), UPDATENAME("修改");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * References that narrow a request: skipped when missing, even when the keys are required, but they must exist.
     * Datasets too, but only for EB models, which have none.
     */
    private static final Set<String> OPTIONAL = Sets.newHashSet(ApiConstant.BUS_MODEL_NUMBER, ApiConstant.VIEW_NUMBER, ApiConstant.CURRENCY_NUMBER);

    protected final LogStats log;

    /**
     * Per instance: one model id gets the same helper until a refresh or destory.
     */
    private final Map<Long, IModelCacheHelper> modelCaches = new HashMap<>(2);

    protected AbstractImpl(@NotNull LogStats log) {
        this.log = log;
    }

    /**
     * Fills a new, empty ApiObject.
     */
    protected ApiObject verify(Map<String, Object> params, String[] keys, Type type, boolean required) {
        return verify(params, keys, new ApiObject(), type, required);
    }

    /**
     * Reads the keys, in the order given, into the ApiObject: the model first, then what belongs to it (dimension,
     * business model, datasets, comma-separated, view of the dimension, currency), and the members. A required key that
     * is missing or blank, an unknown number, or members that are not a list (a string is also allowed for QUERY) throw.
     */
    @SuppressWarnings("unchecked")
    protected ApiObject verify(Map<String, Object> params, String[] keys, ApiObject apiObject, Type type, boolean required) {
        log.addInfo("verify-" + type + ':' + String.join(",", keys));
        for (String key : keys) {
            Object value = params.get(key);
            // A blank string counts as missing. Other value types are missing only when null.
            if (value == null || value instanceof String && StringUtils.isBlank((String) value)) {
                // A dataset is optional only when the model was already read, so the model key
                // must come earlier in keys.
                if (required && !OPTIONAL.contains(key) && !(ApiConstant.DATASET_NUMBER.equals(key) && apiObject.hasEbModel())) {
                    throw new KDBizException(ResManager.loadResFormat("参数%1为空", "AbstractImpl_0", "epm-eb-mservice", key));
                }
                continue;
            }
            // Values that are not strings are read through toString, for example 5 becomes "5".
            String number = value.toString().trim();
            switch (key) {
                case ApiConstant.MODEL_Number:
                    // Models are found by shownumber, not number.
                    apiObject.model = QueryServiceHelper.queryOne("epm_model", ApiConstant.MODEL_FIELDS,
                            new QFBuilder("shownumber", "=", number).toArray());
                    check(apiObject.model, "编码为%1的体系不存在", "AbstractImpl_2", number);
                    apiObject.modelNumber = number;
                    break;
                case ApiConstant.DIMENSION_NUMBER:
                    // queryOfModel needs apiObject.model, set by an earlier key or by the
                    // ApiObject passed in. Otherwise this throws NullPointerException.
                    apiObject.dimension = queryOfModel(apiObject, "epm_dimension", ApiConstant.DIMENSION_FIELDS, number);
                    check(apiObject.dimension, "编码为%1的维度不存在", "AbstractImpl_4", number);
                    apiObject.dimNumber = number;
                    break;
                case ApiConstant.BUS_MODEL_NUMBER:
                    apiObject.busModel = queryOfModel(apiObject, "eb_businessmodel", "id,number,name", number);
                    check(apiObject.busModel, "编码为%1的业务模型不存在", "AbstractImpl_5", number);
                    apiObject.busModelNumber = number;
                    apiObject.busModelId = apiObject.busModel.getLong("id");
                    break;
                case ApiConstant.DATASET_NUMBER:
                    // "D1, D2" looks up "D1" and "D2". Every dataset must exist, or the first one
                    // missing throws.
                    for (String one : number.split(",")) {
                        DynamicObject dataset = queryOfModel(apiObject, "eb_dataset", "id,number,name,model.id,businessmodel.id", one.trim());
                        check(dataset, "编码为%1的数据集不存在", "AbstractImpl_6", one.trim());
                        apiObject.datasetMap.put(one.trim(), dataset);
                        // The maps are keyed by number and by id. A repeated number only
                        // overwrites its own entry.
                        apiObject.datasetIdMap.put(dataset.getLong("id"), dataset);
                    }
                    apiObject.datasetNumber = number;
                    break;
                case ApiConstant.VIEW_NUMBER:
                    // A view needs both the model and the dimension read by earlier keys.
                    QFBuilder builder = new QFBuilder("model", "=", apiObject.model.getLong("id"));
                    builder.add("dimension", "=", apiObject.dimension.getLong("id"));
                    builder.add("number", "=", number);
                    apiObject.view = QueryServiceHelper.queryOne("eb_dimensionview", ApiConstant.VIEW_FIELDS, builder.toArray());
                    check(apiObject.view, "编码为%1的视图不存在", "AbstractImpl_7", number);
                    apiObject.viewNumber = number;
                    break;
                case ApiConstant.CURRENCY_NUMBER:
                    apiObject.currency = queryOfModel(apiObject, SysDimensionEnum.Currency.getMemberTreemodel(), "id,number,name", number);
                    check(apiObject.currency, "编码为%1的币种不存在", "AbstractImpl_8", number);
                    apiObject.currencyNumber = number;
                    break;
                case ApiConstant.MEMBERS:
                    if (value instanceof List) {
                        // Copies the list, so removing members later leaves the caller's list
                        // unchanged. Elements are not checked.
                        apiObject.members = new ArrayList<>((List<Map<String, Object>>) value);
                    } else if (type != Type.QUERY) {
                        throw new KDBizException(ResManager.loadResFormat("参数%1格式不正确", "AbstractImpl_1", "epm-eb-mservice", key));
                    }
                    break;
                // Keys not listed above are ignored.
                default:
                    break;
            }
        }
        return apiObject;
    }

    private static DynamicObject queryOfModel(ApiObject apiObject, String entity, String fields, String number) {
        QFBuilder builder = new QFBuilder("model", "=", apiObject.model.getLong("id"));
        builder.add("number", "=", number);
        return QueryServiceHelper.queryOne(entity, fields, builder.toArray());
    }

    private static void check(DynamicObject object, String message, String key, String number) {
        if (object == null) {
            throw new KDBizException(ResManager.loadResFormat(message, key, "epm-eb-mservice", number));
        }
    }

    /**
     * The user's manager permission on the member that each request member names in getVerifyFunPermField: an error
     * per request member whose named member exists and is not the user's to manage.
     */
    protected void verifyFunPerm(ApiObject apiObject, Map<String, String> errors, Type type) {
        Long modelId = apiObject.model.getLong("id");
        Set<Long> permIds = DimMembPermHelper.getPermMembIds(apiObject.dimNumber, modelId, apiObject.busModelId, DimMembPermType.MANAGER, true);
        // A null permission set adds no errors.
        if (permIds == null) {
            return;
        }
        Dimension dimension = getModelCache(modelId).getDimension(apiObject.dimNumber);
        String field = getVerifyFunPermField();
        for (Map<String, Object> member : apiObject.members) {
            String number = StringUtils.toTrimString(member.get(field));
            Member target = dimension.getMemberByNoView(number);
            if (target != null && !permIds.contains(target.getId())) {
                // Errors are keyed by the request member's number, so two members with the same
                // number keep only the last message.
                errors.put(StringUtils.toTrimString(member.get(ApiConstant.FIELD_NUMBER)), ResManager.loadResFormat(
                        "没有维度成员“%1”的管理权限，不能%2。", "AbstractImpl_3", "epm-eb-mservice", number, type.getName()));
            }
        }
    }

    /** The request member field naming the member whose permission verifyFunPerm checks. */
    protected String getVerifyFunPermField() {
        return ApiConstant.FIELD_NUMBER;
    }

    protected IModelCacheHelper getModelCache(Long modelId) {
        return modelCaches.computeIfAbsent(modelId, id -> ModelCacheContext.getOrCreate(id));
    }

    /** With refresh, the model cache is built anew from the tables first. */
    protected IModelCacheHelper getModelCache(Long modelId, boolean refresh) {
        if (refresh) {
            // Drops the shared cache and this instance's entry, so the next lookup rebuilds it.
            ModelCacheContext.removeModel(modelId);
            modelCaches.remove(modelId);
        }
        return getModelCache(modelId);
    }

    /** Whether the dimension's members have a simple name. */
    protected boolean hasSimpleName(ApiObject apiObject) {
        return apiObject.getDt().getProperty(ApiConstant.FIELD_SIMPLE_NAME) != null;
    }

    /** Whether the dimension's members have an aggregation. */
    protected boolean hasAggOprt(ApiObject apiObject) {
        return apiObject.getDt().getProperty(ApiConstant.FIELD_AGG_TYPE) != null;
    }

    /** False when the value is longer than the field's maximum length. */
    public static boolean verifyMetaLength(DynamicObjectType dt, String field, String value) {
        DynamicProperty property = dt.getProperty(field);
        // Passes when the field is unknown or has no positive maximum. The value must not be null.
        return property == null || property.getMaxLength() <= 0 || value.length() <= property.getMaxLength();
    }

    /** Forgets what this instance holds. */
    protected void destory() {
        modelCaches.clear();
    }
}
