/*
 * Adds new members to one dimension of a model from an API parameter map, and returns the numbers
 * that were saved plus an error message per rejected number. addNew wraps $addNew, which checks
 * the required keys for the dimension, drops repeated and already stored numbers, and passes the
 * rest to verifyMember. verifyMember builds one DynamicObject per entry and validates it, links
 * parents found either in the model cache or elsewhere in the batch, and assigns generated ids;
 * checkParent then fills parent id, level, long number, leaf flag and dataset. transMember applies
 * a per-dimension BaseMember subclass before the objects are saved, after which cube members,
 * versions, parent leaf flags and the model cache are refreshed. The datasets field is written in
 * checkParent and read after the save, so one instance serves exactly one request.
 */
package kd.epm.eb.service.openapi.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.servicehelper.DimensionServiceHelper;
import kd.epm.eb.common.cache.DimMembPermVerHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.AuditTrailUseEnum;
import kd.epm.eb.common.enums.StorageTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricUseEnum;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.utils.BgDimensionServiceHelper;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.DynamicObjectUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

/**
 * 维度成员新增
 *
 */
public class MemberAddNewImpl extends AbstractImpl {

    /**
     * Returns a new instance on every call, which matters because the datasets field carries state
     * from checkParent to the save step of a single request.
     */
    public static MemberAddNewImpl get(@NotNull LogStats log) {
        return new MemberAddNewImpl(log);
    }

    private MemberAddNewImpl(@NotNull LogStats log) {
        super(log);
    }

    /**
     * 维度成员新增
     *
     * @param params modelNumber         模型编码，必填
     *               userNumber          用户编码，非必填
     *               dimNumber           维度编码，必填
     *               members             成员实体，必填 每个成员实体支持多属性设置：
     *               编码【number】、父成员编码【parent】、名称【name】、简单名称【simplename】、聚合计算【aggoprt】、描述【description】
     *               实体维度：
     *               ，币种编码【currency】
     *               度量维度：
     *               ，数据类型【datatype】，用途【use】
     *               科目维度：
     *               ，数据集编码【datasetNumber】
     * @return success：新增成功的成员编码；errors：成员编码对应的错误信息
     */
    public Map<String, Object> addNew(@NotNull Map<String, Object> params) {

        // destory runs in the finally block, so the instance is released whether $addNew returns
        // normally or throws.
        try {
            return $addNew(params);
        } finally {
            destory();
        }
    }

    /**
     * 禁止新增维度集合
     */
    private static final Set<String> EXCLUDE = new HashSet<>();

    static {
        // Members of these dimensions cannot be added at all; $addNew throws for them before
        // reading any member.
        EXCLUDE.add(SysDimensionEnum.BudgetPeriod.getNumber());
        EXCLUDE.add(SysDimensionEnum.Year.getNumber());
        EXCLUDE.add(SysDimensionEnum.Period.getNumber());
    }

    /**
     * 指定维度不允许添加的父成员
     */
    private static final Set<String> EXCLUDE_MEMBER;

    static {
        EXCLUDE_MEMBER = new HashSet<>();
        // Keys are the dimension number, an '@', then a parent number; verifyMember builds the
        // same key from the request dimension and the trimmed parent, so for Version with parent
        // "VNone" the key is the Version number followed by "@VNone" and the child is rejected.
        EXCLUDE_MEMBER.add(SysDimensionEnum.AuditTrail.getNumber() + '@' + "BudgetOccupation");
        EXCLUDE_MEMBER.add(SysDimensionEnum.DataType.getNumber() + '@' + "DataType");
        EXCLUDE_MEMBER.add(SysDimensionEnum.DataType.getNumber() + '@' + "Actual");
        EXCLUDE_MEMBER.add(SysDimensionEnum.DataType.getNumber() + '@' + "RollBudget");
        EXCLUDE_MEMBER.add(SysDimensionEnum.ChangeType.getNumber() + '@' + "EndingBalance");
        EXCLUDE_MEMBER.add(SysDimensionEnum.ChangeType.getNumber() + '@' + "CurrentPeriod");
        EXCLUDE_MEMBER.add(SysDimensionEnum.ChangeType.getNumber() + '@' + "BOP");
        EXCLUDE_MEMBER.add(SysDimensionEnum.ChangeType.getNumber() + '@' + "YTD");
        EXCLUDE_MEMBER.add(SysDimensionEnum.ChangeType.getNumber() + '@' + "EBChanges");
        EXCLUDE_MEMBER.add(SysDimensionEnum.ChangeType.getNumber() + '@' + "Occupation");
        EXCLUDE_MEMBER.add(SysDimensionEnum.ChangeType.getNumber() + '@' + "Execute");
        EXCLUDE_MEMBER.add(SysDimensionEnum.ChangeType.getNumber() + '@' + "ControlChanges");
        EXCLUDE_MEMBER.add(SysDimensionEnum.ChangeType.getNumber() + '@' + "DataIntegration");
        EXCLUDE_MEMBER.add(SysDimensionEnum.Version.getNumber() + '@' + "ACTUAL");
        EXCLUDE_MEMBER.add(SysDimensionEnum.Version.getNumber() + '@' + "VNone");
    }

    /**
     * 添加特殊的允许添加的成员的集合
     */
    private static final Set<String> INCLUDE_MEMBER;

    static {
        INCLUDE_MEMBER = new HashSet<>();
        // For the InternalCompany dimension a new member's parent must be one of these two
        // numbers; any other parent is reported as an error.
        INCLUDE_MEMBER.add("ICOEntity");
        INCLUDE_MEMBER.add("ICEntity");
    }

    /**
     * 必填参数
     */
    private static final String[] compelKeys = {"modelNumber", "dimNumber"};

    /**
     * 科目成员必填参数
     */
    private static final String[] accountKeys = {"datasetNumber", "members", "currencyNumber"};

    /**
     * 其他维度成员必填参数
     */
    private static final String[] otherKeys = {"members", "currencyNumber"};

    /**
     * Runs the whole request. Any error recorded before transMember, including duplicates and
     * already existing numbers, makes verifyMember return null, so nothing in the batch is saved;
     * success and errors share the result map and are filled in place.
     */
    protected Map<String, Object> $addNew(@NotNull Map<String, Object> params) {

        // The first check covers modelNumber and dimNumber; userNumber is optional and copied as
        // given, so it may be null.
        ApiObject apiObject = verify(params, MemberAddNewImpl.compelKeys, AbstractImpl.Type.ADDNEW, true);
        apiObject.userNumber = (String) params.get("userNumber");
        if (SysDimensionEnum.Account.getNumber().equals(apiObject.dimNumber)) {
            // 科目成员校验参数
            apiObject = verify(params, MemberAddNewImpl.accountKeys, apiObject, AbstractImpl.Type.ADDNEW, true);
        } else {
            // 其他维度成员校验必填字段
            apiObject = verify(params, MemberAddNewImpl.otherKeys, apiObject, AbstractImpl.Type.ADDNEW, true);
        }

        // This check throws instead of writing to errors, so the caller gets an exception rather
        // than a result map.
        if (EXCLUDE.contains(apiObject.dimNumber)) {
            throw new KDBizException(ResManager.loadKDString("维度成员新增不支持预算期间等维度。", "MemberAddNewImpl_2", "epm-eb-mservice", new Object[0]));
        }

        // 成功报文
        Set<String> success;
        // 错误报文
        Map<String, String> errors;

        Map<String, Object> result = Maps.newHashMap();
        // Both containers keep insertion order and are sized from the member count of the request.
        success = Sets.newLinkedHashSetWithExpectedSize(apiObject.members.size());
        errors = Maps.newLinkedHashMapWithExpectedSize(apiObject.members.size());

        result.put("success", success);
        result.put("errors", errors);

        // An empty member list returns the two empty containers without checking permissions or
        // querying the database.
        if (apiObject.members == null || apiObject.members.isEmpty()) {
            return result;
        }
        // 校验单据权限
        verifyFunPerm(apiObject, errors, Type.ADDNEW);

        Long modelId = apiObject.model.getLong("id");
        Long dimensionId = apiObject.dimension.getLong("id");
        Map<String, Map<String, Object>> memberMap = new HashMap<>(apiObject.members.size());
        // Keyed by trimmed number, so two entries that trim to the same number collapse into one;
        // the repeat is recorded here, as verifyMember never sees it.
        for (Map<String, Object> entry : apiObject.members) {
            String number = StringUtils.toTrimString(entry.get("number"));
            // put returns the entry it replaced, so the later entry wins and is the one validated;
            // repeats of an empty number are collapsed without an error message.
            if (memberMap.put(number, entry) != null && StringUtils.isNotEmpty(number)) {
                errors.put(number, ResManager.loadResFormat("维度成员编码“%1”重复。", "CommonApi_20", "epm-eb-mservice", number));
            }
        }

        // 判断成员是否已存在
        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", modelId);
        builder.add("dimension", "=", dimensionId);
        // Matches use the trimmed numbers. Each stored match gets an error and is removed from
        // memberMap, so an existing number is never validated or saved again.
        builder.add("number", "in", memberMap.keySet());
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryMembers", apiObject.getMemberModel(), "id,number", builder.toArray(), null)) {
            if (ds != null) {
                while (ds.hasNext()) {
                    Row row = ds.next();
                    errors.put(row.getString("number"), ResManager.loadKDString("维度成员已存在，不能进行新增操作。", "MemberAddNewImpl_0", "epm-eb-mservice", new Object[0]));
                    memberMap.remove(row.getString("number"));
                }
            }
        }

        // The request list is replaced in place because verifyMember reads apiObject.members; the
        // order now follows HashMap iteration, not the request.
        apiObject.members.clear();
        apiObject.members.addAll(memberMap.values());

        // Null means either no entries remained or some error was recorded before the
        // transformation step.
        DynamicObjectCollection objects = verifyMember(apiObject, errors);
        if (objects != null && !objects.isEmpty()) {
            // The same number set feeds success and the cache lookup for the cube, so both see
            // exactly the saved objects.
            Set<String> numbers = objects.stream().map(o -> o.getString("number")).collect(Collectors.toSet());
            try {
                // success is filled only when the save returns normally; the finally block
                // refreshes cube, versions and leaf flags even if the save throws.
                DynamicObjectUtils.save(objects.toArray(new DynamicObject[0]));
                success.addAll(numbers);
            } finally {
                // The model cache is fetched again so the just-saved numbers can be read back as
                // Member objects for the cube update.
                IModelCacheHelper modelCacheHelper = getModelCache(modelId, true);
                List<Member> _members = modelCacheHelper.getMembers(apiObject.dimNumber, numbers);
                // EB models use the EB cube helper; otherwise the datasets chosen in checkParent
                // are required, and when that field is null the cube step is skipped.
                if (modelCacheHelper.getModelobj().isModelByEB()) {
                    EbShrekOlapServiceHelper.addCubeMembers(modelCacheHelper.getModelobj(), apiObject.dimNumber, _members);
                } else {
                    if (datasets != null) {
                        ShrekOlapServiceHelper.addCubeMembers(modelCacheHelper.getModelobj(), datasets, apiObject.dimNumber, _members, ShrekConfigServiceHelper.getBgMDConfig());
                    }
                }
                CubeUtils.updateDimensionVersion(modelId, dimensionId);
                MemberPropCacheService.updateVersion(modelId, dimensionId);
                DimMembPermVerHelper.updateVer4MembChanged(0L, modelId, dimensionId, "afterBatViewMembChanged");
                // 更新父成员是否叶子节点标记
                Set<Long> parents = objects.stream().map(o -> o.getLong("parent")).collect(Collectors.toSet());
                DimensionServiceHelper.updateIsLeafByParentId(parents, modelId, dimensionId, getTreeModelType(apiObject.dimNumber));
                // The model is dropped from the context cache last, after the version updates, so
                // the next read rebuilds it with the new members.
                ModelCacheContext.removeModel(modelId);
            }
        }
        return result;
    }

    /**
     * Matching ignores case; a number with no system dimension falls back to the user-defined
     * member tree model.
     */
    private String getTreeModelType(String dimNumber) {
        SysDimensionEnum dimEnum = SysDimensionEnum.getEnumByNumberIgnoreCase(dimNumber);
        if (dimEnum == null) {
            return "epm_userdefinedmembertree";
        }
        return dimEnum.getMemberTreemodel();
    }

    @Override
    protected String getVerifyFunPermField() {
        // Names the field that the inherited function-permission check, called from $addNew, works
        // with.
        return "parent";
    }

    /**
     * 校验成员
     */
    protected DynamicObjectCollection verifyMember(@NotNull ApiObject apiObject, Map<String, String> verifyRst) {

        // Works in three passes: each entry is checked and all of its problems are joined into one
        // message; entries whose parent was not in the cache are linked to another batch entry;
        // ids are then generated and checkParent fills the tree fields. Objects are returned only
        // when verifyRst is still empty.
        if (apiObject.members == null || apiObject.members.isEmpty())
            return null;

        Long modelId = apiObject.model.getLong("id");
        Long dimensionId = apiObject.dimension.getLong("id");
        String entityNumber = apiObject.getMemberModel();

        DynamicObjectType dt = apiObject.getDt();

        // 当前成员的校验信息
        StringBuilder _verifyStr = new StringBuilder();
        // 当前成员编码集合
        Set<String> numbers = Sets.newHashSetWithExpectedSize(apiObject.members.size());
        // 父编码对应成员集合
        Map<String, List<DynamicObject>> parents = Maps.newHashMapWithExpectedSize(apiObject.members.size());
        // 成员编码对应对象集合
        Map<String, DynamicObject> memberMap = Maps.newLinkedHashMapWithExpectedSize(apiObject.members.size());
        // 成员编码对应参数集合
        Map<String, Map<String, Object>> memberObjMap = Maps.newLinkedHashMapWithExpectedSize(apiObject.members.size());

        IModelCacheHelper modelCacheHelper = getModelCache(modelId);
        // Stored on apiObject so the parent lookups below and the none-member check use the same
        // cached dimension.
        apiObject.cacheDim = modelCacheHelper.getDimension(apiObject.dimNumber);

        DynamicObject dataset = null;
        // 科目则初始化维度数据集变量
        if (apiObject.hasAccount()) {
            // dataset stays null when datasetNumber has no entry in datasetMap; that only matters
            // for children of the root Account member.
            dataset = apiObject.datasetMap.get(apiObject.datasetNumber);
        }

        Set<String> auditTrails = null;
        // For AuditTrail, the numbers of members whose use is DECOMPOSE are collected because such
        // members may not receive children; for other dimensions auditTrails stays null and that
        // check is skipped.
        if (SysDimensionEnum.AuditTrail.getNumber().equals(apiObject.dimNumber)) {
            QFBuilder builder = new QFBuilder();
            builder.add("model", "=", modelId);
            builder.add("dimension", "=", dimensionId);
            builder.add("use", "=", AuditTrailUseEnum.DECOMPOSE.getCode());
            try (DataSet ds = QueryServiceHelper.queryDataSet("queryAuditTrail", "epm_audittrialmembertree", "number", builder.toArray(), null)) {
                if (ds != null) {
                    auditTrails = new LinkedHashSet<>();
                    while (ds.hasNext()) {
                        Row row = ds.next();
                        auditTrails.add(row.getString("number"));
                    }
                }
            }
        }

        for (Map<String, Object> _member : apiObject.members) {

            Object value = _member.get("number");
            // An entry with no number is skipped without any error message.
            if (value == null)
                continue;

            DynamicObject member = BusinessDataServiceHelper.newDynamicObject(entityNumber);

            // The builder is reused across entries, so it is cleared to keep one entry's messages
            // out of the next.
            _verifyStr.setLength(0);

            // 编码
            if (value instanceof String) {
                String rawNumber = (String) value;
                String memberNumber = StringUtils.toTrimString(rawNumber);
                member.set("number", memberNumber);
                // The trimmed number is written back into the request map, so the second pass and
                // the maps keyed by number all use the trimmed form.
                if (memberNumber != null && rawNumber != null && !memberNumber.equals(rawNumber)) {
                    _member.put("number", memberNumber);
                }
                if (memberNumber != null && !verifyMetaLength(dt, "number", memberNumber)) {
                    _verifyStr.append(ResManager.loadResFormat("维度成员“%1”的编码长度大于元数据定义长度。", "CommonApi_46", "epm-eb-mservice", memberNumber));
                }
                // Reserved words are compared ignoring case, so "ALL" or "None" fail as well as
                // "all" and "none".
                if (!NumberCheckUtils.checkNumber(memberNumber)
                        || memberNumber.equalsIgnoreCase("other")
                        || memberNumber.equalsIgnoreCase("all")
                        || memberNumber.equalsIgnoreCase("none")
                        || memberNumber.equalsIgnoreCase("null")) {
                    _verifyStr.append(ResManager.loadResFormat("维度成员编码“%1”只能使用半角字符；只能使用数字、字母、小数点、下划线和减号组成，并且只能由数字、字母开头；两个小数点之间必须由其他字符隔开；不能为保留字：“all”, “none”, “null”, “other”。",
                            "CommonApi_21", "epm-eb-mservice", member.getString("number")));
                }
                // Catches a number already seen in this loop; the message starts with a line break
                // to separate it from earlier messages of the same entry.
                if (!numbers.add(memberNumber)) {
                    _verifyStr.append("\r\n").append(ResManager.loadResFormat("维度成员编码“%1”重复。", "CommonApi_20", "epm-eb-mservice", memberNumber));
                }

                value = _member.get("parent");
                if (value instanceof String) {

                    String parentRaw = (String) value;
                    String parentNumber = StringUtils.toTrimString(value);

                    // An empty parent is reported, but the remaining checks still run with that
                    // empty number.
                    if (StringUtils.isEmpty(parentNumber)) {
                        _verifyStr.append(ResManager.loadResFormat("维度成员编码(%1)的父成员编码不能为空或者格式不正确。", "CommonApi_23", "epm-eb-mservice", memberNumber));
                    }

                    if (parentNumber != null && parentRaw != null && !parentNumber.equals(parentRaw)) {
                        _member.put("parent", parentNumber);
                    }
                    // A parent found in the cache becomes a small object holding id, number, name
                    // and long number; when none is found, "parent" stays unset and the second
                    // pass looks in the batch.
                    Member pMember = apiObject.cacheDim.getMemberByNoView(parentNumber);
                    if (pMember != null) {
                        // A disabled parent cannot receive new children.
                        if (pMember.isDisable()) {
                            _verifyStr.append(ResManager.loadResFormat("当前成员“%1”的父成员“%2”为禁用状态，不允许新增下级成员。", "MemberAddNewImpl_5", "epm-eb-mservice", memberNumber, parentNumber));
                        }
                        DynamicObject _parent = BusinessDataServiceHelper.newDynamicObject(entityNumber);
                        _parent.set("id", pMember.getId());
                        _parent.set("number", pMember.getNumber());
                        _parent.set("name", pMember.getName());
                        _parent.set("longnumber", pMember.getLongNumber());
                        member.set("parent", _parent);
                    }

                    // 判断如果是科目维度，父成员为根科目时，需要指定数据集
                    if (!apiObject.hasEbModel()
                            && apiObject.hasAccount()
                            && pMember != null
                            && "Account".equals(pMember.getNumber())
                            && dataset == null) {
                        // 科目维度且未指定数据集
                        _verifyStr.append(ResManager.loadResFormat("维度成员“%1”的父成员是根科目成员，需要指定成员的默认数据集编码。", "MemberAddNewImpl_1", "epm-eb-mservice", memberNumber));
                    }
                    // 判断父成员是否是禁止录入的成员
                    if (EXCLUDE_MEMBER.contains(apiObject.dimNumber + '@' + parentNumber)) {
                        // The key is built as in EXCLUDE_MEMBER, for example the DataType number
                        // followed by "@Actual" rejects children of Actual.
                        _verifyStr.append(ResManager.loadResFormat("当前成员“%1”的父成员“%2”不允许新增下级成员。", "MemberAddNewImpl_3", "epm-eb-mservice", memberNumber, parentNumber));
                    }

                    if (auditTrails != null && auditTrails.contains(parentNumber)) {
                        _verifyStr.append(ResManager.loadKDString("调整分解类型的线索成员不允许添加下级成员。", "DimMemBaseAction_28", "epm-eb-cube"));
                    }

                    // For Metric the parent must be the root Metric member itself, so new metric
                    // members sit directly under the root.
                    if (SysDimensionEnum.Metric.getNumber().equals(apiObject.dimNumber)
                            && !SysDimensionEnum.Metric.getNumber().equals(parentNumber)) {
                        _verifyStr.append(ResManager.loadKDString("只能在度量根节点下新增下级成员。", "DimMemBaseAction_47", "epm-eb-cube"));
                    }

                    if (SysDimensionEnum.InternalCompany.getNumber().equals(apiObject.dimNumber)
                            && !INCLUDE_MEMBER.contains(parentNumber)) {
                        _verifyStr.append(ResManager.loadResFormat("往来组织成员“%1”的父成员必须是内部往来组织或者外部往来组织。", "MemberAddNewImpl_4", "epm-eb-mservice", memberNumber));
                    }

                    // In a user-defined dimension, the dimension's none member cannot take
                    // children.
                    if (BgDimensionServiceHelper.hasUserDefinedDimension(apiObject.cacheDim)
                            && parentNumber.equals(apiObject.cacheDim.getNoneNumber())) {
                        _verifyStr.append(ResManager.loadResFormat("当前成员“%1”的父成员“%2”不允许新增下级成员。", "MemberAddNewImpl_3", "epm-eb-mservice", memberNumber, parentNumber));
                    }

                    // Children are grouped by trimmed parent number for every string parent,
                    // including entries rejected later; checkParent queries stored parents by
                    // these keys and uses the lists to choose a child for data errors.
                    List<DynamicObject> children = parents.computeIfAbsent(parentNumber, key -> Lists.newArrayList());
                    children.add(member);
                } else {
                    _verifyStr.append(ResManager.loadResFormat("维度成员编码(%1)的父成员编码不能为空或者格式不正确。", "CommonApi_23", "epm-eb-mservice", memberNumber));
                }


                value = _member.get("name");
                if (value instanceof String) {

                    // The name is trimmed before the empty and metadata length checks.
                    String memberName = StringUtils.toTrimString(value);
                    member.set("name", memberName);

                    if (StringUtils.isEmpty(memberName)) {
                        _verifyStr.append(ResManager.loadResFormat("维度成员编码“%1”的名称不能为空或者格式不正确。", "CommonApi_22", "epm-eb-mservice", memberNumber));
                    }

                    if (memberName != null && !verifyMetaLength(dt, "name", memberName)) {
                        _verifyStr.append(ResManager.loadResFormat("维度成员“%1”的名称长度大于元数据定义长度。", "CommonApi_41", "epm-eb-mservice", memberNumber));
                    }

                } else {
                    _verifyStr.append(ResManager.loadResFormat("维度成员编码“%1”的名称不能为空或者格式不正确。", "CommonApi_22", "epm-eb-mservice", memberNumber));
                }

                // simplename is read only when the dimension supports it; an empty value is
                // accepted and skips the length check.
                if (hasSimpleName(apiObject)) {
                    value = _member.get("simplename");
                    if (value instanceof String) {

                        String simpleName = StringUtils.toTrimString(value);
                        member.set("simplename", simpleName);

                        if (StringUtils.isNotEmpty(simpleName) && !verifyMetaLength(dt, "simplename", simpleName)) {
                            _verifyStr.append(ResManager.loadResFormat("维度成员“%1”的名称长度大于元数据定义长度。", "CommonApi_41", "epm-eb-mservice", memberNumber));
                        }
                    }
                }

                // ADD is the default; only ADD, SUBSTRACT and SKIP are taken from the request, and
                // an unknown or other name silently keeps ADD.
                member.set("aggoprt", AggOprtEnum.ADD.getSign());
                if (hasAggOprt(apiObject)) {
                    value = _member.get("aggoprt");
                    if (value instanceof String) {
                        AggOprtEnum oprt = AggOprtEnum.getAggOprtEnumByName(StringUtils.toTrimString(value));
                        if (oprt != null && (oprt == AggOprtEnum.ADD
                                || oprt == AggOprtEnum.SUBSTRACT
                                || oprt == AggOprtEnum.SKIP)) {
                            member.set("aggoprt", oprt.getSign());
                        }
                    }
                }

                // An entry with any message goes to verifyRst and is left out of both maps; put
                // replaces any message already stored for that number.
                if (_verifyStr.length() > 0) {
                    verifyRst.put(memberNumber, _verifyStr.toString());
                    continue;
                }
                memberMap.put(memberNumber, member);
                memberObjMap.put(memberNumber, _member);
            } else {
                // A non-string number is reported under its String.valueOf form, for example the
                // Integer 123 under "123".
                _verifyStr.append(ResManager.loadResFormat("维度成员编码“%1”只能使用半角字符；只能使用数字、字母、小数点、下划线和减号组成，并且只能由数字、字母开头；两个小数点之间必须由其他字符隔开；不能为保留字：“all”, “none”, “null”, “other”。",
                        "CommonApi_21", "epm-eb-mservice", value));
                verifyRst.put(String.valueOf(value), _verifyStr.toString());
            }
        }

        // Numbers rejected in the second pass are collected here and removed after the loop, so
        // the map being iterated is not changed during iteration.
        Set<String> removes = Sets.newHashSetWithExpectedSize(memberObjMap.size());

        for (Map<String, Object> _member : memberObjMap.values()) {
            String memberNumber = (String) _member.get("number");

            DynamicObject member = memberMap.get(memberNumber);
            // parent is still null only when the cache lookup failed; the parent must then be a
            // valid member of this batch whose parents do not lead back to it, or it is rejected.
            if (member.get("parent") == null) {
                String parentNumber = (String) _member.get("parent");
                DynamicObject parent = memberMap.get(parentNumber);
                String ancestor = parentNumber;
                // Walks up the parents recorded in the batch, at most memberObjMap.size() steps so
                // it always ends. With A under B and B under A, the walk for A reaches A and A is
                // rejected; with A under B and B under stored C, the walk ends at null and A is
                // linked to B.
                for (int i = 0; ancestor != null && !ancestor.equals(memberNumber) && i < memberObjMap.size(); i++) {
                    ancestor = memberObjMap.containsKey(ancestor) ? (String) memberObjMap.get(ancestor).get("parent") : null;
                }
                // The batch object itself becomes the parent; checkParent resolves it later
                // through memberMap.
                if (parent != null && !memberNumber.equals(ancestor)) {
                    member.set("parent", parent);
                } else {
                    String verifyInfo = ResManager.loadResFormat("维度成员编码“%1”的父成员编码“%2”不存在。",
                            "CommonApi_24", "epm-eb-mservice", memberNumber, parentNumber);
                    addVerifyRst(memberNumber, verifyInfo, verifyRst);
                    removes.add(memberNumber);
                }
            }
        }

        // A removed entry also stops being a parent candidate, so its batch children are reported
        // as having no parent in checkParent.
        removes.forEach(m -> memberMap.remove(m));
        removes.forEach(m -> memberObjMap.remove(m));

        if (!memberMap.isEmpty()) {
            // User-defined dimensions use this default tree table; system dimensions use their
            // own, and the ids are generated in one call.
            String tableName = "t_eb_structofdefined";

            SysDimensionEnum dimEnum = SysDimensionEnum.getEnumByNumber(apiObject.dimNumber);
            if (dimEnum != null) {
                tableName = dimEnum.getMemberTreetable();
            }

            // Ids are assigned before checkParent so that children whose parent is in the batch
            // can copy a real parent id.
            int index = 0;
            long[] ids = DBServiceHelper.genLongIds(tableName, memberMap.size());
            for (DynamicObject _member : memberMap.values()) {
                _member.set("id", ids[index++]);
            }
        }

        // 校验父成员节点
        checkParent(apiObject, parents, memberMap, verifyRst);

        // verifyRst also holds the errors recorded by $addNew, so any earlier error here blocks
        // the transformation and the save.
        if (verifyRst.isEmpty()) {
            // 所有数据均校验通过
            return transMember(apiObject, memberMap, memberObjMap, verifyRst);
        }
        return null;
    }

    /**
     * 将校验结果添加到响应结果中
     */
    private void addVerifyRst(@NotNull String number, @NotNull String verifyData, Map<String, String> verifyRst) {
        // Unlike a plain put, a new message is appended after a line break to what the number
        // already has.
        String _oldData = verifyRst.get(number);
        if (_oldData != null) {
            _oldData += "\r\n" + verifyData;
        } else {
            _oldData = verifyData;
        }
        verifyRst.put(number, _oldData);
    }

    /**
     * Chosen in checkParent for non-EB models and read by $addNew after saving; it stays null for
     * EB models.
     */
    private List<Dataset> datasets = null;

    /**
     * Loads the stored parents named in the batch, reports leaf parents that already hold data,
     * then gives each member its parent id, level, long number, leaf flag and dataset.
     */
    private void checkParent(ApiObject apiObject, Map<String, List<DynamicObject>> parents, Map<String, DynamicObject> memberMap, Map<String, String> verifyRst) {
        if (memberMap.isEmpty())
            return;

        Map<String, DynamicObject> parentMap = Maps.newHashMapWithExpectedSize(parents.size());

        Long modelId = apiObject.model.getLong("id");
        Long dimensionId = apiObject.dimension.getLong("id");

        DynamicObject dataset = null;
        // 科目则初始化维度数据集变量
        if (apiObject.hasAccount()) {
            dataset = apiObject.datasetMap.get(apiObject.datasetNumber);
        }

        if (!parents.isEmpty()) {
            String fields = "id,number,name,level,longnumber,isleaf,parent.id";
            if (apiObject.hasAccount()) {
                fields += ",dataset.id,dataset.number";
            }
            QFBuilder builder = new QFBuilder();
            builder.add("model", "=", modelId);
            builder.add("dimension", "=", dimensionId);
            builder.add("number", "in", parents.keySet());
            // For Account, a stored parent is kept only when it has no dataset or the request's
            // dataset; a parent under another dataset is dropped, so its children fall back to the
            // batch lookup or are reported as missing.
            DynamicObject[] _parents = BusinessDataServiceHelper.load(apiObject.getMemberModel(), fields, builder.toArray());
            if (_parents != null) {
                for (DynamicObject _parent : _parents) {
                    if (apiObject.hasAccount()) {
                        String datasetNumber = _parent.getString("dataset.number");
                        if (datasetNumber == null
                                || apiObject.datasetNumber.equals(datasetNumber)) {
                            parentMap.put(_parent.getString("number"), _parent);
                        }
                    } else {
                        parentMap.put(_parent.getString("number"), _parent);
                    }
                }
            }
        }


        Set<String> hasDataNums;
        // Only stored parents that are still leaves are checked for existing data.
        Set<String> checkParents = parentMap.values().stream().filter(p -> p.getBoolean("isleaf")).map(p -> p.getString("number")).collect(Collectors.toSet());
        // 判断父节点是否存在数据
        IModelCacheHelper modelCacheHelper = getModelCache(modelId);
        if (BizModel.isEBByModel(apiObject.model)) {
            hasDataNums = EbShrekOlapServiceHelper.getExistDataMember(modelCacheHelper.getModelobj(), apiObject.dimNumber, checkParents);
        } else {
            if (SysDimensionEnum.Account.getNumber().equals(apiObject.dimNumber)) {
                // For non-EB Account only the request's dataset is checked; other dimensions check
                // every dataset of the model.
                datasets = Collections.singletonList(Dataset.of(apiObject.datasetMap.get(apiObject.datasetNumber)));
            } else {
                datasets = DatasetServiceHelper.getAllDatasets(modelCacheHelper.getModelobj().getId());
            }
            hasDataNums = ShrekOlapServiceHelper.getExistDataMemberByNotNull(modelCacheHelper.getModelobj(), datasets, apiObject.dimNumber, checkParents, false);
        }
        if (!hasDataNums.isEmpty()) {
            String verifyData;
            List<DynamicObject> children;
            // Each parent holding data puts its message on the first child listed under it;
            // because verifyRst is then non-empty, nothing in the batch is saved.
            for (String parentNum : hasDataNums) {
                verifyData = ResManager.loadResFormat("维度成员编码“%1”存在数据，不允许新增下级成员。", "CommonApi_25", "epm-eb-mservice", parentNum);
                children = parents.get(parentNum);
                if (children == null || children.isEmpty())
                    throw new IllegalStateException();
                String childNum = children.get(0).getString("number");
                addVerifyRst(childNum, verifyData, verifyRst);
            }

        }

        String number;
        String parentNumber;
        DynamicObject parent;
        String verifyData;
        for (DynamicObject member : memberMap.values()) {

            number = member.getString("number");

            parent = member.getDynamicObject("parent");
            // Here parent is either the cache-built object or a batch object from the second pass.
            parentNumber = parent.getString("number");

            // Resolves to the full object: stored parents first, then batch members; a parent
            // removed in the second pass resolves to null and yields an error.
            parent = getParent(parent, parentMap, memberMap);
            if (parent != null) {
                // A batch parent gets its own level and long number first, so values are correct
                // whatever the order of memberMap.
                checkParentMember(apiObject, parent, memberMap, parentMap);
                // 更改父节点是否是叶子节点
                parent.set("isleaf", "0");
                // From here "parent" holds an id, not an object, which is how checkParentMember
                // recognises members that are already complete.
                member.set("parent", parent.getLong("id"));
                member.set("level", parent.getInt("level") + 1);
                // With parent level 2 and long number "Account!A1", member "A11" gets level 3 and
                // long number "Account!A1!A11".
                member.set("longnumber", parent.getString("longnumber") + '!' + number);
                // Keeps a "0" already set when an earlier child in the batch marked this member as
                // a parent.
                if (member.get("isleaf") == null) {
                    member.set("isleaf", "1");
                }

                if (apiObject.hasAccount()) {
                    // Direct children of the root Account take the request's dataset; deeper
                    // members inherit the parent's dataset.
                    if ("Account".equals(parent.getString("number"))) {
                        member.set("dataset", dataset);
                    } else {
                        member.set("dataset", parent.get("dataset"));
                    }
                }
            } else {

                verifyData = ResManager.loadResFormat("维度成员编码“%1”的父成员编码“%2”不存在。",
                        "CommonApi_24", "epm-eb-mservice", number, parentNumber);
                addVerifyRst(number, verifyData, verifyRst);

            }

        }

    }

    /**
     * 从列表中获取父节点，如果父节点没有，则返回null
     *
     * @param parent 父节点
     * @param parentMap 父成员列表
     * @param memberMap 成员列表
     */
    private DynamicObject getParent(DynamicObject parent,
                                    Map<String, DynamicObject> parentMap,
                                    Map<String, DynamicObject> memberMap) {
        // Null when no parent object was set; otherwise stored parents take precedence over batch
        // members with the same number.
        if (parent == null)
            return null;

        String number = parent.getString("number");
        DynamicObject _parent = parentMap.get(number);
        if (_parent == null) {
            _parent = memberMap.get(number);
        }
        return _parent;
    }

    /**
     * 递归补全上级节点的父成员、层级和长编码，并更改上级节点是否叶子字段
     */
    private void checkParentMember(ApiObject apiObject,
                                   DynamicObject member,
                                   Map<String, DynamicObject> memberMap,
                                   Map<String, DynamicObject> parentMap) {

        // Stops at members that already have a parent and a long number, such as stored parents
        // from the query; this ends the recursion at stored members.
        if (member == null
                || (member.get("parent") != null
                && StringUtils.isNotEmpty(member.getString("longnumber")))) {
            return;
        }

        // The parent is completed first so its level and long number are ready before this member
        // derives its own.
        DynamicObject parent = getParent(member.getDynamicObject("parent"), parentMap, memberMap);
        if (parent != null) {
            checkParentMember(apiObject, parent, memberMap, parentMap);
        }

        if (parent != null) {
            // The parent is kept as an object here; checkParent's main loop later replaces it with
            // the id when it reaches this member.
            member.set("parent", parent);
            member.set("level", parent.getInt("level") + 1);
            member.set("longnumber", parent.getString("longnumber") + '!' + member.get("number"));

            if (apiObject.hasAccount()) {
                if ("Account".equals(parent.getString("number"))) {
                    member.set("dataset", apiObject.datasetMap.get(apiObject.datasetNumber));
                } else {
                    member.set("dataset", parent.get("dataset"));
                }
            }
            // 标记父成员非叶子节点
            parent.set("isleaf", "0");
        }

    }

    private DynamicObjectCollection transMember(@NotNull ApiObject apiObject,
                                                @NotNull Map<String, DynamicObject> memberMap,
                                                @NotNull Map<String, Map<String, Object>> memObjMap,
                                                @NotNull Map<String, String> verifyRst) {
        // Nothing to transform when every member was rejected or none remained.
        if (memberMap.isEmpty()) {
            return null;
        }

        SysDimensionEnum dimEnum = SysDimensionEnum.getEnumByNumberIgnoreCase(apiObject.dimNumber);
        return transMember(apiObject, dimEnum, memberMap, memObjMap, verifyRst);
    }

    private DynamicObjectCollection transMember(@NotNull ApiObject apiObject, SysDimensionEnum dimEnum, @NotNull Map<String, DynamicObject> memberMap,
                                                @NotNull Map<String, Map<String, Object>> memObjMap, @NotNull Map<String, String> verifyRst) {
        // One handler serves the whole batch, so state such as its currency map is shared by all
        // members.
        BaseMember baseMember = getTransClass(apiObject, dimEnum);

        DynamicObjectCollection entity = new DynamicObjectCollection();
        for (DynamicObject member : memberMap.values()) {
            String number = (String) member.get("number");
            try {
                // A member whose transformation throws is recorded with the exception message and
                // left out; the other members are still returned and saved.
                if (baseMember.trans(apiObject, member, memObjMap.get(number))) {
                    entity.add(member);
                }
            } catch (Exception ex) {
                addVerifyRst(number, ex.getMessage(), verifyRst);
            }
        }
        return entity;
    }

    private BaseMember getTransClass(@NotNull ApiObject apiObject, SysDimensionEnum dimEnum) {
        BaseMember baseMember = new BaseMember();
        // Unknown dimensions use UserDefined; Entity, Account, Metric and Version get their
        // subclasses, and any other system dimension uses plain BaseMember.
        if (dimEnum == null) {
            return new UserDefined();
        }

        switch (dimEnum) {
            case Entity:
                baseMember = new Entity();
                break;
            case Account:
                baseMember = new Account();
                break;
            case Metric:
                baseMember = new Metric();
                break;
            case Version:
                baseMember = new Version();
                break;
            default:
                break;
        }
        return baseMember;
    }

    public static class BaseMember {

        /**
         * Filled lazily on the first Entity member, so the currency query runs once per handler
         * and therefore once per batch.
         */
        private Map<String, DynamicObject> currencyMap = new HashMap<>();

        public Map<String, DynamicObject> getCurrencyMap() {
            return currencyMap;
        }

        /**
         * Loads every currency member of the model and keys it by number; a later entry with the
         * same number replaces an earlier one.
         */
        protected void queryCurrency(@NotNull ApiObject apiObject) {

            QFBuilder builder = new QFBuilder();
            builder.add("model", "=", apiObject.model.getLong("id"));
            // 获取所有币种数据
            Map<Object, DynamicObject> currencys = BusinessDataServiceHelper.loadFromCache(
                    SysDimensionEnum.Currency.getMemberTreemodel(), "id,number,name", builder.toArray());
            if (currencys != null) {
                currencys.values().forEach(c -> currencyMap.put(c.getString("number"), c));
            }
        }

        public boolean trans(@NotNull ApiObject apiObject, @NotNull DynamicObject member, @NotNull Map<String, Object> object) {

            // Fills audit fields, sequence, description, model and dimension, and returns true;
            // every failure is thrown so transMember can record it per member.
            Long userId = UserUtils.getUserId();

            member.set("creator", userId);
            member.set("createtime", apiObject.getTime());
            member.set("modifier", userId);
            member.set("modifytime", apiObject.getTime());
            member.set("enable", "1");
            member.set("status", "C");

            // 获取最大的dSeq字段
            IModelCacheHelper modelcache = ModelCacheContext.getOrCreate(apiObject.model.getLong("id"));
            // dSeq is one more than the largest seq of the parent and its cached children; parent
            // seq 3 with children 4 and 7 gives 8. A parent only in the batch is not in the cache,
            // so its children get 1.
            Member parent = modelcache.getMember(apiObject.dimNumber, (String) object.get("parent"));
            if (parent != null) {
                List<Member> children = parent.getChildren();
                int seq = parent.getSeq();
                for (Member child : children) {
                    seq = Math.max(seq, child.getSeq());
                }
                member.set("dSeq", seq + 1);
            } else {
                member.set("dSeq", 1);
            }

            // 描述
            String description = StringUtils.toNoEmptyString(object.get("description"));
            member.set("description", description);
            // The description is checked against the metadata length and the exception is recorded
            // by transMember for this member.
            if (StringUtils.isNotEmpty(description) && !verifyMetaLength(apiObject.getDt(), "description", description)) {
                throw new KDBizException(ResManager.loadResFormat("维度成员“%1”的描述长度大于元数据定义长度。", "CommonApi_47", "epm-eb-mservice", member.getString("number")));
            }

            member.set("model", apiObject.model);
            member.set("dimension", apiObject.dimension);
            // By now checkParent has replaced the parent object with the parent's id, so null
            // means it never resolved.
            if (member.get("parent") == null) {
                throw new KDBizException(ResManager.loadKDString("当前成员的父成员的参数为空或者格式不正确。", "CommonApi_45", "epm-eb-mservice", new Object[0]));
            }

            member.set("storagetype", StorageTypeEnum.STORAGE.getIndex());
            member.set("membersource", MemberSourceEnum.API_ADD.getIndex());
            // masterid takes the id generated in verifyMember.
            member.set("masterid", member.get("id"));

            return true;
        }

    }

    public static class Entity extends BaseMember {

        @Override
        public boolean trans(@NotNull ApiObject apiObject, @NotNull DynamicObject member, Map<String, Object> object) {

            boolean re = super.trans(apiObject, member, object);

            // currency must be a string, but an empty string is allowed: empty with no default on
            // apiObject becomes "CNY", empty with a default uses apiObject.currency, and a
            // non-empty number is looked up.
            Object value = object.get("currency");
            if (!(value instanceof String)) {
                throw new KDBizException(ResManager.loadKDString("币种参数为空或者格式不正确。", "CommonApi_43", "epm-eb-mservice", new Object[0]));
            }

            String _currencyNumber = StringUtils.toTrimString(value);
            if (apiObject.currency == null
                    && StringUtils.isEmpty(_currencyNumber)) {
                _currencyNumber = "CNY";
            }

            if (getCurrencyMap().isEmpty()) {
                // 初始化币种数据
                queryCurrency(apiObject);
            }

            DynamicObject defCurrency = StringUtils.isNotEmpty(_currencyNumber)
                    ? getCurrencyMap().get(_currencyNumber)
                    : apiObject.currency;

            // The message shows the value as sent, not the trimmed number.
            if (defCurrency == null) {
                throw new KDBizException(ResManager.loadResFormat("币种“%1”不存在。", "CommonApi_44", "epm-eb-mservice", value));
            }

            member.set("currency", defCurrency);
            // New entity members are neither inner nor outer organisations, nor merge or offset
            // nodes.
            member.set("isinnerorg", "0");
            member.set("isouterorg", "0");
            member.set("mergernode", "0");
            member.set("offsetsource", "0");

            return re;
        }

    }

    public static class Account extends BaseMember {

        @Override
        public boolean trans(@NotNull ApiObject apiObject, @NotNull DynamicObject member, @NotNull Map<String, Object> object) {

            boolean re = super.trans(apiObject, member, object);

            if (re) {
                // These defaults apply only when the base transformation returned true.
                member.set("accounttype", "50");
                member.set("drcrdirect", "0");
            }
            return re;
        }
    }

    public static class Version extends BaseMember {

        @Override
        public boolean trans(@NotNull ApiObject apiObject, @NotNull DynamicObject member, @NotNull Map<String, Object> object) {

            boolean re = super.trans(apiObject, member, object);
            if (re) {
                // vtype is set only after a successful base transformation.
                member.set("vtype", "0");
            }
            return re;
        }
    }

    public static class Metric extends BaseMember {

        @Override
        public boolean trans(@NotNull ApiObject apiObject, @NotNull DynamicObject member, @NotNull Map<String, Object> object) {

            boolean re = super.trans(apiObject, member, object);
            if (re) {
                // Missing or unknown datatype and use fall back to CURRENCY and Prepare; a
                // non-string value fails the cast, and transMember records that exception as the
                // member's error.
                MetricDataTypeEnum dataTypeEnum = MetricDataTypeEnum.CURRENCY;
                Object _dataType = object.get("datatype");
                if (_dataType != null) {
                    dataTypeEnum = MetricDataTypeEnum.getByIndex((String) _dataType);
                    if (dataTypeEnum == null) {
                        dataTypeEnum = MetricDataTypeEnum.CURRENCY;
                    }
                }
                member.set("datatype", dataTypeEnum.getIndex());

                MetricUseEnum useEnum = MetricUseEnum.Prepare;
                Object _useEnum = object.get("use");
                if (_useEnum != null) {
                    useEnum = MetricUseEnum.getMetricUseByIndex((String) _useEnum);
                    if (useEnum == null) {
                        useEnum = MetricUseEnum.Prepare;
                    }
                }
                member.set("use", useEnum.getIndex());

                // versiontype is fixed for every metric added through this path.
                member.set("versiontype", "0");
            }
            return re;
        }
    }

    public static class UserDefined extends BaseMember {

        @Override
        public boolean trans(@NotNull ApiObject apiObject, @NotNull DynamicObject member, @NotNull Map<String, Object> object) {

            // datatype is set before the base transformation, so it is present even when the base
            // step throws.
            member.set("datatype", "0");
            return super.trans(apiObject, member, object);
        }
    }

}
