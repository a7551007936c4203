/*
 * Answers open-API queries for the members of a planning model's dimensions, in two ways. The
 * query path checks request keys through the inherited verify step and builds a filter over either
 * the dimension's member entity or its view members. It keeps only members the user may manage,
 * reads rows in long-number order, then adds period types, simple names and custom property labels
 * to each row. The dataset path resolves the model and, for some application types, a dataset and
 * its per-dimension views, and validates each requested dimension. It then expands each member
 * request through the model cache by range and level and filters the result by read permission.
 * Errors in the dataset path are gathered as messages in the result map, and queryByDataset turns
 * them into exceptions.
 */
package kd.epm.eb.service.openapi.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.entity.property.CustomPropertyUtils;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.BgDimensionServiceHelper;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.period.BgPeriodHelper;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

import static kd.epm.eb.common.utils.StringUtils.toNoEmptyString;

public class MemberQueryImpl extends AbstractImpl {

    /**
     * Builds a new instance for each call, bound to the given stats object.
     */
    public static MemberQueryImpl get(@NotNull LogStats stats) {
        return new MemberQueryImpl(stats);
    }

    private MemberQueryImpl(@NotNull LogStats stats) {
        super(stats);
    }

    /**
     * Runs the query and calls the inherited destory step in finally, so cleanup happens whether
     * $query returns or throws.
     */
    public List<Map<String, Object>> query(Map<String, Object> params) {
        try {
            return $query(params);
        } finally {
            destory();
        }
    }

    /**
     * Keys passed to verify with the required flag set to true.
     */
    private static final String[] compelKeys = {
            "modelNumber", "dimNumber"
    };
    /**
     * Keys passed to verify with the required flag set to false, so each one is checked only when
     * present.
     */
    private static final String[] verifyKeys = {
            "busModelNumber", "datasetNumber", "viewNumber", "members",
    };

    /**
     * Returns one map per member row, keyed by the selected field names plus any enrichment keys
     * added below. Throws when a members filter was supplied and matched nothing.
     */
    private List<Map<String, Object>> $query(Map<String, Object> params) {
        // The first verify builds the ApiObject from the required keys, and the second adds the
        // optional ones (dataset, view, business model) to that same object.
        ApiObject apiObject = verify(params, compelKeys, Type.QUERY, true);
        apiObject = verify(params, verifyKeys, apiObject, Type.QUERY, false);

        Long modelId = apiObject.model.getLong("id");
        Long busModelId = 0L;
        // A view whose source is "1" is treated like no view at all, so the query reads the member
        // main table instead of view members.
        Long viewId = apiObject.view == null ? 0L : "1".equals(apiObject.view.getString("source")) ? 0L : apiObject.view.getLong("id");
        Object members = params.get("members");

        // By default, rows come from the entity named in the dimension's membermodel field.
        String entityNumber = apiObject.dimension.getString("membermodel");
        String fields = "id,number,name,longnumber,level,parent.number";
        // simplename is only selected when the dimension has it, and only from the main table;
        // view rows get it from a second query below.
        if (hasSimpleName(apiObject)) {
            fields = fields + ",simplename";
        }

        String permField = "id";
        if (IDUtils.isNotNull(viewId)) {
            // 有视图查询视图成员，没有则取成员主表（此处处理只针对视图成员）
            entityNumber = "eb_viewmember";
            // Aliasing memberid as id lets view rows and main-table rows share the same id key,
            // which memberMap and the property lookup rely on.
            fields = "memberid as id,number,name,longnumber,level,parent.number";
            // The permission filter must use the view's memberid column, because the permitted ids
            // are member ids and not view-row ids.
            permField = "memberid";
        }

        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", apiObject.model.getLong("id"));
        builder.add("dimension", "=", apiObject.dimension.getLong("id"));
        if (IDUtils.isNotNull(viewId)) {
            // 视图成员
            builder.add("view", "=", viewId);
        } else {
            // 没有视图就按照数据集过滤
            if (apiObject.hasAccount() && !apiObject.datasetIdMap.isEmpty()) {
                // Dataset id 0 is always included so members not tied to any dataset stay visible.
                // For example, datasets 11 and 12 give the filter dataset in {0, 11, 12}.
                Set<Long> _datasetIds = new HashSet<>(apiObject.datasetIdMap.size());
                _datasetIds.add(0L);
                _datasetIds.addAll(apiObject.datasetIdMap.keySet());
                builder.add("dataset", "in", _datasetIds);
            }
        }

        // 仅限查询有权限的成员
        Set<Long> memberIds = DimMembPermHelper.getPermMembIds(apiObject.dimNumber, modelId, busModelId, DimMembPermType.MANAGER, true);
        // A null set places no permission limit on the query. An empty set adds a condition on id
        // 0, so the query stays restricted instead of dropping the filter.
        if (null != memberIds) {
            if (memberIds.isEmpty()) {
                builder.add(permField, "=", 0L);
            } else {
                builder.add(permField, "in", memberIds);
            }
        }

        // A list filter is applied only when its first element is a String. A string filter is
        // split on commas only when a comma appears after the first character: "A,B" becomes
        // number in [A, B], while "A" becomes number = A.
        if (null != members) {
            if (members instanceof List) {
                List _members = (List) members;
                if (!_members.isEmpty() && _members.get(0) instanceof String) {
                    builder.add("number", "in", members);
                }
            } else if (members instanceof String) {
                String _members = (String) members;
                if (StringUtils.isNotEmpty(_members)) {
                    if (_members.indexOf(',') > 0) {
                        builder.add("number", "in", Arrays.asList(_members.split(",")));
                    } else {
                        builder.add("number", "=", _members);
                    }
                }
            }
        }

        List<Map<String, Object>> rst ;
        // Rows are sorted by longnumber and capped at ApiConstant.MAX_SIZE.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryMember", entityNumber, fields, builder.toArray(), "longnumber", ApiConstant.MAX_SIZE)) {
            rst = CommonServiceHelper.transDataSet(ds);
        }

        // An explicit member filter that matches nothing is reported as a bad filter rather than
        // returned as an empty list.
        if (null != members && rst.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("维度成员过滤条件不正确。", "CommonApi_48", "epm-eb-mservice"));
        }
        // Indexing the same row maps by id lets the enrichment steps below change the rows that
        // rst returns.
        Map<Long, Map<String, Object>> memberMap = Maps.newHashMapWithExpectedSize(rst.size());
        for (Map<String, Object> _member : rst) {
            memberMap.put(IDUtils.toLong(_member.get("id")), _member);
        }

        // For the budget period dimension, each member number is parsed into a period type, stored
        // as a string under "type". Numbers that do not parse get no "type" key.
        if (SysDimensionEnum.BudgetPeriod.getNumber().equals(apiObject.dimNumber)) {
            for (Map<String, Object> _member : rst) {
                BgPeriodHelper.PeriodType type = BgPeriodHelper.parse((String) _member.get("number"));
                if (null != type) {
                    _member.put("type", String.valueOf(type.getType()));
                }
            }
        }

        // View rows lack simplename because their field list replaced the default one, so it is
        // read by id from the dimension's member table and copied into the matching rows.
        if (IDUtils.isNotNull(viewId) && hasSimpleName(apiObject)
                && !memberMap.isEmpty()) {
            builder.clear();
            builder.add("model", "=", apiObject.model.getLong("id"));
            builder.add("dimension", "=", apiObject.dimension.getLong("id"));
            builder.add("id", "in", memberMap.keySet());
            String _entityNumber = apiObject.dimension.getString("membermodel");

            try(DataSet ds = QueryServiceHelper.queryDataSet("querySimplename", _entityNumber, "id,simplename", builder.toArray(), null)) {
                if (null != ds) {
                    for (Row row : ds) {
                        Map<String, Object> member = memberMap.get(row.getLong("id"));
                        if (null != member) {
                            member.put("simplename", row.getString("simplename"));
                        }
                    }
                }
            }

        }

        // When the dimension has no custom properties, rows are returned without property keys.
        Map<Object, DynamicObject> properties = CustomPropertyUtils.getCustomProperty(
                apiObject.model.getLong("id"),
                apiObject.dimension.getLong("id")
        );
        if (properties == null || properties.isEmpty()) {
            return rst;
        }
        Map<Long, Set<Long>> propValueMap = CustomPropertyUtils.queryPropertyValue(memberMap.keySet());
        if (propValueMap == null || propValueMap.isEmpty()) {
            return rst;
        }
        // All property value ids from all members are merged so their details can be loaded in one
        // lookup.
        Set<Long> propValueIds = Sets.newLinkedHashSet();
        for (Set<Long> valueIdS : propValueMap.values()) {
            propValueIds.addAll(valueIdS);
        }
        Map<Object, DynamicObject> propValues = CustomPropertyUtils.getCustomPropertyValue(propValueIds, "id,name,number,property.id");
        // Each value whose property belongs to this dimension adds two keys. For example, property
        // COLOR named "Colour" with value RED named "Red" gives prop.COLOR.name = Colour and
        // prop.COLOR.RED.name = Red. Values with an unknown id or property are skipped.
        for (Map.Entry<Long, Set<Long>> entry : propValueMap.entrySet()) {
            Long memberId = entry.getKey();
            Map<String, Object> member = memberMap.get(memberId);
            if (member == null) {
                continue;
            }
            for (Long propValueId : entry.getValue()) {
                DynamicObject propValue = propValues.get(propValueId);
                if (propValue == null) {
                    continue;
                }
                DynamicObject prop = properties.get(propValue.getLong("property.id"));
                if (prop == null) {
                    continue;
                }
                member.put("prop." + prop.getString("number") + ".name", prop.getString("name"));
                member.put("prop." + prop.getString("number") + "." + propValue.getString("number") + ".name", propValue.getString("name"));
            }
        }
        return rst;
    }

    /**
     * Wraps a single request into a one-entry members list and calls innerQueryByDataset with the
     * main-dimension check off and message merging on. Any error therefore reaches the top-level
     * message and is thrown here.
     */
    public List<Map<String, Object>> queryByDataset(Map<String, Object> params) {
        log.info("queryByDataset:" + JSON.toJSONString(params));
        String modelNumber = toNoEmptyString(params.get("modelNumber"));
        String datasetNumber = toNoEmptyString(params.get("datasetNumber"));
        boolean isShortNumber ="1".equals( toNoEmptyString(params.get("isShortNumber")));
        List<Map<String, String>> members = new ArrayList<>(1);
        Map<String, String> member = new HashMap<>(5);
        members.add(member);
        member.put("dimNumber", toNoEmptyString(params.get("dimNumber")));
        member.put("memberNumber", toNoEmptyString(params.get("memberNumber")));
        member.put("range", toNoEmptyString(params.get("range")));
        member.put("level", toNoEmptyString(params.get("level")));

        Map<String, Object> result = innerQueryByDataset(modelNumber, datasetNumber, members, false, isShortNumber, true);
        if(!StringUtils.isEmpty(toNoEmptyString(result.get("message")))){
            throw new KDBizException(toNoEmptyString(result.get("message")));
        }
        // Error entries are added alone to their list, because processing moves to the next
        // request right after adding one. So a message on the first entry means the whole list is
        // an error.
        List<List<Map<String, Object>>> resultMembers = (List<List<Map<String, Object>>>) result.get("result");
        if (resultMembers != null && !resultMembers.isEmpty()) {
            List<Map<String, Object>> returnMembers = resultMembers.get(0);
            if(returnMembers.isEmpty()){
                return returnMembers;
            }
            String message = toNoEmptyString(returnMembers.get(0).get("message"));
            if(!StringUtils.isEmpty(message)){
                throw new KDBizException(message);
            }
            return returnMembers;
        }
        return new ArrayList<>(1);
    }

    /**
     * Batch form that returns the raw result map with "message" and "result". Message merging is
     * on unless isToMainMessage is exactly "0".
     */
    public Map<String, Object> batchQueryByDataset(Map<String, Object> params) {
        log.info("batchQueryByDataset:" + JSON.toJSONString(params));
        String modelNumber = toNoEmptyString(params.get("modelNumber"));
        String datasetNumber = toNoEmptyString(params.get("datasetNumber"));
        boolean isCheckMain ="1".equals( toNoEmptyString(params.get("isCheckMain")));
        boolean isShortNumber ="1".equals( toNoEmptyString(params.get("isShortNumber")));
        //默认转换
        boolean isToMainMessage = !("0".equals( toNoEmptyString(params.get("isToMainMessage"))));

        List<Map<String, String>> members = (List<Map<String, String>>) params.get("members");


        return innerQueryByDataset(modelNumber, datasetNumber, members, isCheckMain, isShortNumber, isToMainMessage);
    }

    /**
     * Returns a map whose "result" holds one list per request, in request order, and whose
     * "message" holds joined errors. Parameter, model, dataset or dimension failures return early
     * with only "message" set.
     */
    public Map<String, Object> innerQueryByDataset(String modelNumber,String datasetNumber,List<Map<String, String>> members,
                                                   boolean isCheckMain,boolean isShortNumber,boolean isToMainMessage) {

        Map<String, Object> result = new HashMap<>(2);
        if (StringUtils.isEmpty(modelNumber)) {
            result.put("message", ResManager.loadResFormat("参数%1为空", "MemberQueryImpl_1", "epm-eb-mservice", "modelNumber"));
            return result;
        }
        // The model is matched by its shownumber, and its report type picks the application type.
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "id,number,reporttype", new QFilter[]{new QFilter("shownumber", "=", modelNumber)});
        if (model == null) {
            result.put("message", ResManager.loadResFormat("编码为%1的体系不存在", "MemberQueryImpl_2", "epm-eb-mservice", modelNumber));
            return result;
        }
        long modelId = model.getLong("id");
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        String reportType = model.getString("reportType");
        ApplicationTypeEnum app = ApplicationTypeEnum.getEnumByIndex(reportType);
        long bizModelId = 0;
        long dataSetId = 0;
        Long viewId = 0L;

        // BG 应用固定使用默认数据集
        if(ApplicationTypeEnum.BG == app){
            datasetNumber = "default";
        }
        Map<String,Long> viewMap=null;
        // Only BGMD and BG models resolve a dataset. For other types, dataSetId stays 0,
        // bizModelId stays 0 and viewMap stays null, so cache lookups use view 0.
        if (ApplicationTypeEnum.BGMD == app||ApplicationTypeEnum.BG == app) {
            if (StringUtils.isEmpty(datasetNumber)) {
                result.put("message", ResManager.loadResFormat("参数%1为空", "MemberQueryImpl_1", "epm-eb-mservice", "datasetNumber"));
                return result;
            }
            QFilter modelFilter = new QFilter("model", "=", modelId);
            QFilter numberFilter = new QFilter("number", "=", datasetNumber);
            DynamicObject dataset = QueryServiceHelper.queryOne("eb_dataset", "id,number,businessmodel", new QFilter[]{modelFilter, numberFilter});
            if (dataset == null) {
                result.put("message", ResManager.loadResFormat("编码为%1的数据集不存在", "MemberQueryImpl_3", "epm-eb-mservice", datasetNumber));
                return result;
            }
            bizModelId = dataset.getLong("businessmodel");
            dataSetId = dataset.getLong("id");
            viewMap=modelCacheHelper.getViewsByDataSet(dataSetId);
        }
        if(members == null || members.isEmpty()){
            result.put("message", ResManager.loadResFormat("参数%1为空", "MemberQueryImpl_1", "epm-eb-mservice", "members"));
            return result;
        }
        // The dimensions of the dataset (id 0 when none was resolved) decide which requested
        // dimensions are allowed.
        String[] dimensionNums = modelCacheHelper.getDimensionNums(dataSetId);
        Set<String> dimensionSet = new HashSet<>(Arrays.asList(dimensionNums));

        // Maps each dimension's short number to its full number, used when isShortNumber is set.
        Map<String, String> shortNumbers = new HashMap<>(16);
        for (Dimension dimension : modelCacheHelper.getDimensionList()) {
            shortNumbers.put(dimension.getShortNumber(), dimension.getNumber());
        }

        // Each distinct dimension is validated once before any member is expanded, so one bad
        // dimension fails the whole batch with no "result" key.
        Set<String> dims=new HashSet<>(10);
        for (Map<String, String> _member : members) {
            dims.add(toNoEmptyString(_member.get("dimNumber")));
        }

        for(String dimNumber:dims){
            String _dimNumber = dimNumber;
            if (StringUtils.isEmpty(_dimNumber)) {
                result.put("message", ResManager.loadResFormat("参数%1为空", "MemberQueryImpl_1", "epm-eb-mservice", "dimNumber"));
                return result;
            }
            if (isShortNumber) {
                if (shortNumbers.get(dimNumber) == null) {
                    result.put("message",ResManager.loadResFormat("编码为%1的维度不存在", "MemberQueryImpl_4", "epm-eb-mservice", dimNumber));
                    return result;
                }
               _dimNumber = shortNumbers.get(dimNumber);
            }
            Dimension dimension = modelCacheHelper.getDimension(_dimNumber);
            if (dimension == null) {
                result.put("message", ResManager.loadResFormat("编码为%1的维度不存在", "MemberQueryImpl_4", "epm-eb-mservice", dimNumber));
                return result;
            }
            if (!dimensionSet.contains(_dimNumber)) {
                result.put("message", ResManager.loadResFormat("编码为%1的维度在数据集中不存在", "MemberQueryImpl_5", "epm-eb-mservice", dimNumber));
                return result;
            }

        }


        // The outer list is put into the result before it is filled, and every request adds its
        // own list even when it only holds an error entry, so results stay aligned with the
        // requests by index.
        List<List<Map<String, Object>>> resultMembers = new ArrayList<>(members.size());
        result.put("result", resultMembers);
        for (Map<String, String> _member : members) {
            List<Map<String, Object>> oneMembers = new ArrayList<>(10);
            resultMembers.add(oneMembers);
            String dimNumberParam = toNoEmptyString(_member.get("dimNumber"));

            // After the checks above, a short number here always has a full-number mapping.
            String dimNumber =isShortNumber? shortNumbers.get(dimNumberParam) :dimNumberParam;
            String memberNumber = toNoEmptyString(_member.get("memberNumber"));
            if(viewMap!=null) {
                viewId=viewMap.get(dimNumber);
            }
            // A null set means no read restriction for this dimension.
            Set<Long> permMembIds = DimMembPermHelper.getReadPermMembIds(dimNumber, modelId, bizModelId, true);

            List<Member> membersList = new ArrayList<>(10);
            // With no member number, the request lists the dimension's top members.
            if (StringUtils.isEmpty(memberNumber)) {
                if (permMembIds != null) {
                    List<Member> viewMembers = modelCacheHelper.getMembers(viewId, dimNumber);
                    Set<Long> memberIdSet = new HashSet<>(16);
                    // memberIdSet collects the permitted ids so the loop below can tell whether a
                    // member's parent is also permitted.
                    viewMembers = viewMembers.stream().filter(item -> {
                        if (permMembIds.contains(item.getId())) {
                            memberIdSet.add(item.getId());
                            return true;
                        }
                        return false;
                    }).collect(Collectors.toList());
                    // For example, with root ACC and permitted members A (parent ACC), A1 (parent
                    // A) and B2 (parent B, not permitted), the list becomes A and B2.
                    for (Member member : viewMembers) {
                        // With read permissions, a permitted member is kept when its parent is the
                        // dimension root or is not itself permitted.
                        if (!dimNumber.equals(member.getParentNumber()) && memberIdSet.contains(member.getParentId())) {
                            continue;
                        }
                        membersList.add(member);
                    }
                } else {
                    // Without a permission limit, the top members are the direct children of the
                    // dimension root, excluding the root itself.
                    membersList = modelCacheHelper.getMemberSort(dimNumber,viewId, dimNumber, RangeEnum.DIRECTSUB_EXCLUDE.getIndex());
                }
            } else {
                Member member = modelCacheHelper.getMember(dimNumber, viewId, memberNumber);
                if (member == null) {
                    // The error entry keeps the caller's form of the dimension number, so
                    // short-number callers get back what they sent.
                    addErrorMessage(oneMembers, dimNumberParam, ResManager.loadResFormat("编码为%1的维度成员不存在", "MemberQueryImpl_7", "epm-eb-mservice", memberNumber));
                    continue;
                }
                // An account member other than the Account root must belong to the resolved
                // dataset.
                if (SysDimensionEnum.Account.getNumber().equals(dimNumber) && !StringUtils.equals(memberNumber, SysDimensionEnum.Account.getNumber()) && !IDUtils.equals(member.getDatasetId(), dataSetId)) {
                    addErrorMessage(oneMembers, dimNumberParam, ResManager.loadResFormat("编码为%1的维度成员不属于当前数据集", "MemberQueryImpl_8", "epm-eb-mservice", memberNumber));
                    continue;
                }
                // A blank range means ONLY, the member alone. A non-numeric range becomes -999999,
                // and a null or throwing enum lookup for it leads to the range error entry.
                int range = RangeEnum.ONLY.getIndex();
                String rangeStr = toNoEmptyString(_member.get("range"));
                if (!StringUtils.isEmpty(rangeStr)) {
                    try {
                        range = Integer.parseInt(rangeStr);
                    } catch (Throwable e) {
                        log.info("parse-range-error {}", e);
                        range = -999999;
                    }
                }
                RangeEnum rangeByVal = null;
                try {
                    rangeByVal = RangeEnum.getRangeByVal(range);
                } catch (Throwable e) {
                }
                if (rangeByVal == null) {
                    addErrorMessage(oneMembers, dimNumberParam, ResManager.loadResFormat("%1参数%2不符合参数要求", "MemberQueryImpl_9", "epm-eb-mservice", "range", rangeStr));
                    continue;
                }
                // Level ranges need a level value. Parsing it inside the try turns a non-numeric
                // level into a level error entry instead of an exception.
                if (RangeEnum.LEVEL == rangeByVal || RangeEnum.LEVEL_EXCLUDE == rangeByVal) {
                    String levelStr = toNoEmptyString(_member.get("level"));
                    if (StringUtils.isEmpty(levelStr)) {
                        addErrorMessage(oneMembers, dimNumberParam, ResManager.loadResFormat("参数%1为空", "MemberQueryImpl_1", "epm-eb-mservice", "level"));
                        continue;
                    }
                    try {
                        membersList = modelCacheHelper.getMemberSort(dimNumber,viewId, memberNumber, rangeByVal.getIndex(),Integer.parseInt(levelStr));
                    } catch (Throwable e) {
                        log.info("parse-range-error {}", e);
                        addErrorMessage(oneMembers, dimNumberParam, ResManager.loadResFormat("%1参数%2不符合参数要求", "MemberQueryImpl_9", "epm-eb-mservice", "level", levelStr));
                        continue;
                    }

                } else {

                    membersList = modelCacheHelper.getMemberSort(dimNumber, viewId,memberNumber, rangeByVal.getIndex());
                }
                // Expanded members the user cannot read are removed, but the start member was
                // already found without a permission check.
                if (permMembIds != null) {
                    membersList = membersList.stream().filter(item -> {
                        return permMembIds.contains(item.getId());
                    }).collect(Collectors.toList());
                }
            }
            // For every branch, account members from other datasets are dropped, while the Account
            // root itself is kept.
            if(SysDimensionEnum.Account.getNumber().equals(dimNumber)){
                long finalDataSetId = dataSetId;
                membersList.removeIf(item->!SysDimensionEnum.Account.getNumber().equals(item.getNumber()) && !IDUtils.equals(item.getDatasetId(), finalDataSetId));
            }
            // Each output entry carries the caller's dimension number plus the member's number,
            // name and leaf flag.
            if (membersList != null) {
                for (Member member : membersList) {
                    Map<String, Object> memberMap = new HashMap<>(16);
                    memberMap.put("dimNumber", dimNumberParam);
                    memberMap.put("number", member.getNumber());
                    memberMap.put("name", member.getName());
                    memberMap.put("isLeaf", member.isLeaf());
                    oneMembers.add(memberMap);
                }
            }

        }

        // Collects, in the caller's form, each dimension that returned at least one real member.
        // Error entries have no number and are not counted.
        Set<String> hasMembers=new HashSet<>(16);
        for (List<Map<String, Object>> subMember : resultMembers) {
            for (Map<String, Object> member : subMember) {
                if(member.get("dimNumber")!=null && StringUtils.isNotEmpty(toNoEmptyString(member.get("number")))) {
                    hasMembers.add(String.valueOf(member.get("dimNumber")));
                }
            }
        }
        // Required dimensions are the dataset's dimensions that are not user-defined and not
        // InternalCompany, Project, Scenario or Process. They are compared in the same short or
        // full form the caller used. A dimension missing from the request goes to noDims; one that
        // was requested but returned no members goes to noMembers.
        if(isCheckMain) {
            List<String> noDims = new ArrayList<>(10);
            List<String> noMembers = new ArrayList<>(10);
            for (Dimension dimension : modelCacheHelper.getDimensionList(dataSetId)) {
                String dimNumber = dimension.getNumber();
                if (isShortNumber) {
                    dimNumber = dimension.getShortNumber();
                }
                if (!BgDimensionServiceHelper.hasUserDefinedDimension(dimension)
                        && !SysDimensionEnum.InternalCompany.getNumber().equals(dimension.getNumber())
                        && !SysDimensionEnum.Project.getNumber().equals(dimension.getNumber())
                        && !SysDimensionEnum.Scenario.getNumber().equals(dimension.getNumber())
                        && !SysDimensionEnum.Process.getNumber().equals(dimension.getNumber())) {
                    if (!dims.contains(dimNumber)) {
                        noDims.add(dimNumber);
                        continue;
                    }
                    if (!hasMembers.contains(dimNumber)) {
                        noMembers.add(dimNumber);
                    }
                }
            }

            if (!noDims.isEmpty()) {
                appentMainMessage(result, ResManager.loadResFormat("编码为%1的维度为必要维度，此次查询未包含", "MemberQueryImpl_6", "epm-eb-mservice", StringUtils.join(noDims, ",")));
            }
            if (!noMembers.isEmpty()) {
                appentMainMessage(result, ResManager.loadResFormat("编码为%1的维度为必要维度，此次查询未查询到成员", "MemberQueryImpl_10", "epm-eb-mservice", StringUtils.join(noMembers, ",")));
            }
        }

        // Copies each per-request error into the top-level message so one string shows every
        // failure.
        if (isToMainMessage) {
            for (List<Map<String, Object>> subMember : resultMembers) {
                for (Map<String, Object> member : subMember) {
                    String message = toNoEmptyString(member.get("message"));
                    if (StringUtils.isNotEmpty(message)) {
                        appentMainMessage(result, message);
                    }
                }
            }
        }

        return result;

    }

    /**
     * Joins messages with CRLF. Once the existing text reaches 10000 characters, later messages
     * are dropped, and null or empty messages are ignored.
     */
    private void appentMainMessage(Map<String, Object> result ,String message){
        if(result == null || StringUtils.isEmpty(message)){
            return;
        }
        String oldMessage = (String) result.get("message");
        if(StringUtils.isEmpty(oldMessage)){
            result.put("message",message);
        }else if(oldMessage.length() < 10000){
            result.put("message", oldMessage+"\r\n"+message);
        }
    }

    /**
     * Error entries carry only dimNumber and message; their lack of a number keeps them out of
     * hasMembers.
     */
    private void addErrorMessage(@NotNull List<Map<String, Object>> oneMembers,String dimNumberParam, String message) {
        Map<String, Object> member = new HashMap<>(2);
        member.put("dimNumber", dimNumberParam);
        member.put("message", message);
        oneMembers.add(member);
    }
}
