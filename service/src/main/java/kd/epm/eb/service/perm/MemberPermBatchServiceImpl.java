/*
 * Imports member data permissions from a batch request and turns them into stored permission
 * records. baseParamsCheck runs first: it resolves the business model when isBGMDModel applies and
 * rejects any group other than data permission. initCache then fills the fields that
 * doBatchSaveDataPerm reads, namely modelId, bizModelId, modelCache and propCache, so it must run
 * before that method. doBatchSaveDataPerm checks each dimension key and each user or group, and
 * passes their rows to validMemberPerm. validMemberPerm builds number, id and level keys, and
 * doValidMemberPerm merges imported and stored flags, checks give consistency and repeats, and
 * fills the records saved per key. Errors collect in the response instead of stopping the run.
 */
package kd.epm.eb.service.perm;

import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.BizModelEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.membpermlog.MembPermOpType;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;
import kd.epm.eb.common.permission.DimPermPojo;
import kd.epm.eb.common.permission.MembPermRecordUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.permission.membPerm.MemberItem;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.permission.pojo.PermDimGroup;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.perm.DimPermImportUtil;
import kd.epm.eb.model.utils.ModelUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * description: 接口导入成员权限的业务逻辑
 *
 */
public class MemberPermBatchServiceImpl implements DimMembPermBatchService {

    /**
     * 缓存参数
     */
    // 模型缓存
    private IModelCacheHelper modelCache;
    // 属性缓存
    private MemberPropCache propCache;
    // 主数据模型ID
    private Long modelId = 0L;
    // 业务模型ID
    private Long bizModelId = 0L;
    // 当前模型是否是新账务模型
    private boolean isBGMDModel;
    // 用于标记当前用户是否已经处理了数据
    private boolean insertFlag = false;

    // 科目成员的Key:成员编码、Value:Member对象
    // 科目的成员需要特殊处理，易错场景：在业务模型内没有的过的科目。
    private Map<String, Member> accountMemberMap =new HashMap<>(16);
    // 科目id和Member
    private Map<Long, Member> accountIdMemberMap =new HashMap<>(16);
    // 当前用户是否是系统管理员或者模型管理员
    private boolean currentUserIsManager = false;

    // 基本导入依赖
    private final DimPermImportUtil dimPermImportUtil = DimPermImportUtil.getInstance();

    private final Log log = LogFactory.getLog(MemberPermBatchServiceImpl.class);
    /**
     * 导入前的权限校验
     * 新账务模型下检验业务模型
     * @param request 前端传递的参数对象
     * @param dimPermBatchResponse 后端返回的参数对象
     * @return 权限校验是否通过
     */
    @Override
    public boolean baseParamsCheck(DimPermBatchRequest request, DimPermBatchResponse dimPermBatchResponse) {
        // Model-specific checks run only after the shared import utility accepts the request; if
        // it refuses, false is returned and nothing is added here.
        if (dimPermImportUtil.baseParamsCheck(request,dimPermBatchResponse)) {
            Long modelId = request.getModelId();
            String bizModelNumber = request.getBizModelNumber();
            // The business model lookup happens only for models where
            // ModelServiceHelper.isBGMDModel is true; for other models the request's bizModelId is
            // left as it is.
            boolean bgmdModel = ModelServiceHelper.isBGMDModel(modelId);
            // 新账务模型检验业务模型信息
            if (bgmdModel) {
                QFilter modelFilter = new QFilter("model", "=", modelId);
                QFilter numberFilter = new QFilter("number", "=", bizModelNumber);
                // 查询缓存获取业务模型
                DynamicObject bizModel = BusinessDataServiceHelper.loadSingleFromCache("eb_businessmodel", "id", new QFilter[]{modelFilter, numberFilter});
                // A business model number that matches nothing under this model marks the save as
                // failed and stops the check. On success the id is written back onto the request.
                if (bizModel == null) {
                    dimPermBatchResponse.getBaseErrorMsg().add(ResManager.loadKDString("\u4e1a\u52a1\u6a21\u578b\u4e3a\u7a7a\u6216\u8005\u4e0d\u5b58\u5728","MemberPermBatchServiceImpl_0",
                            "epm-eb-mservice",new Object[0]));
                    dimPermBatchResponse.setSuccessSave(false);
                    return false;
                }else
                    // 查询状态正常就获取业务模型ID设置到请求对象中
                    request.setBizModelId(bizModel.getLong("id"));
            }
            // Only the data permission group is accepted. The request value is compared with the
            // string form of PermGroupEnum.DATA's value, so a null or any other value fails.
            String permGroupEnum = request.getPermGroupEnum();
            if(!String.valueOf(PermGroupEnum.DATA.getValue()).equals(permGroupEnum)){
                dimPermBatchResponse.getBaseErrorMsg().add(ResManager.loadKDString("\u5bfc\u5165\u7ba1\u7406\u6743\u9650\u65f6\u672a\u6b63\u786e\u8bbe\u7f6epermGroupEnum\u4e3aD","MemberPermBatchServiceImpl_1",
                        "epm-eb-mservice",new Object[0]));
                dimPermBatchResponse.setSuccessSave(false);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 维度成员数据权限设置
     *
     * @param request              前端传递的参数对象
     * @param dimPermBatchResponse 后端返回的参数对象,内部封装了导入的错误信息
     * @return 封装了导入错误信息的对象
     */
    @Override
    public DimPermBatchResponse doBatchSaveDataPerm(DimPermBatchRequest request, DimPermBatchResponse dimPermBatchResponse) {
        // Any exception thrown inside this block ends the loop over dimension keys. Keys processed
        // earlier have already been saved, because batchSavePermRecord runs once per key.
        try {
            // 获取所有用户和用户组信息
            Map<String, Map<String, Long>> allUserAndGroupData = dimPermImportUtil.getAllUserAndGroupData();
            // 获取导入异常信息
            Set<String> baseErrorMsg = dimPermBatchResponse.getBaseErrorMsg();
            // errorMap nests dimension key, then "user" or "group", then the user or group name,
            // then that name's set of messages.
            Map<String, Map<String, Map<String, Set<String>>>> errorMap = dimPermBatchResponse.getErrorMap();

            // 校验模型是否符合条件：有对应模型管理权限的模型进行数据导入
            Set<Long> modelIds = ModelUtil.getModelIdsWithPerm("eb_dimmembdataperm",ApplicationTypeEnum.BGBD);
            // insertFlag is an instance field, so it is reset here on every call.
            // doValidMemberPerm sets it when a flag is written to a detail record, and it decides
            // successSave at the end.
            insertFlag = false;
            // modelId is the field set by initCache, not the request value. A user without operate
            // permission on that model gets the whole import rejected.
            if(!modelIds.contains(modelId)){
                dimPermBatchResponse.setSuccessSave(false);
                baseErrorMsg.add(ResManager.loadKDString("\u5f53\u524d\u7528\u6237\u6ca1\u6709\u5f53\u524d\u5bfc\u5165\u4f53\u7cfb\u7684\u64cd\u4f5c\u6743\u9650","MemberPermBatchServiceImpl_2",
                        "epm-eb-mservice",new Object[0]));
                return dimPermBatchResponse;
            }

            // 查询模型下的维度
            List<Dimension> dimensionList = modelCache.getDimensionList();
            // Both maps go from a name to an id. They come from the "user" and "group" entries of
            // the util's result and are used to validate names and to resolve ids.
            Map<String, Long> userMap = allUserAndGroupData.get("user");
            Map<String, Long> groupMap = allUserAndGroupData.get("group");
            Long currentUserId = UserUtils.getUserId();
            // 如果是新账务模型,维度需要设置为业务模型的
            Set<String> dimensionNumbers = dimensionList.stream().map(Dimension::getNumber).collect(Collectors.toSet());
            // The permission control groups are the only accepted '#' combinations for this model
            // and business model.
            List<PermDimGroup> permControlDimGroup = DimMembPermUtil.getPermControlDimGroup(modelId, bizModelId);
            // 当前模型管理员列表
            Set<Long> managersByModel = ModelServiceHelper.getManagersByModel(modelId, true, true);
            // Managers of the model skip the per-row check that the current user may grant
            // permission on the members.
            currentUserIsManager = managersByModel.contains(currentUserId);
            Map<String,Map<String, Map<String, List<DimPermPojo[]>>>> permMap = request.getPermMap();
            // An explicit iterator is used so that rejected keys can be removed from the request's
            // own permMap while it is walked. Accepted keys stay in the map.
            Iterator<Map.Entry<String, Map<String, Map<String, List<DimPermPojo[]>>>>> iterator = permMap.entrySet().iterator();
            while(iterator.hasNext()){
                // permList is created fresh for each dimension key, so each batch save holds only
                // that key's records.
                List<DimMembPermRecord> permList = new ArrayList<>(10);
                Map.Entry<String, Map<String, Map<String, List<DimPermPojo[]>>>> next = iterator.next();
                String key = next.getKey();
                // An empty key is reported, dropped from the request and skipped.
                if (StringUtils.isEmpty(key)) {
                    baseErrorMsg.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6%1$s\u4e3a\u7a7a\u6216\u8005\u4e0d\u5b58\u5728\uff0c\u5df2\u8df3\u8fc7\u5bf9\u5e94\u6570\u636e","MemberPermBatchServiceImpl_3",
                            "epm-eb-mservice",new Object[0]),key));
                    iterator.remove();
                    continue;
                }
                // The split keeps the key's order. That order must match the order of cells in
                // each row, and it is passed on to record lookup and saving.
                List<String> dimNums = Arrays.asList(key.split("#"));
                // 判断是否是多个维度的组合
                if (key.contains("#")) {
                    // 判断是否存在维度组合
                    boolean contains = false;
                    //判断是否存在在维度组合中
                    for (PermDimGroup permDimGroup: permControlDimGroup) {
                        List<String> permDims = permDimGroup.getDimNums();
                        // A combination is accepted only if a group's dimension numbers, joined
                        // with '#' in their stored order, equal the key exactly. For example,
                        // "A#B" does not match a group listed as [B, A].
                        if(String.join("#",permDims).equals(key)){
                            contains = true;
                            break;
                        }
                    }
                    if(!contains){
                        baseErrorMsg.add(String.format(ResManager.loadKDString("\u6388\u6743\u7ef4\u5ea6\u7ec4\u5408%1$s\u5728\u4f53\u7cfb\u4e2d\u4e0d\u5b58\u5728\u3002","MemberPermBatchServiceImpl_4",
                                "epm-eb-mservice",new Object[0]),key));
                        iterator.remove();
                        continue;
                    }
                }else{
                    // 新账务直接判断是否在业务模型内
                    if(isBGMDModel){
                        // For these models the set of allowed numbers is narrowed to model
                        // dimensions whose ids belong to the business model. The narrowing is
                        // recomputed for every single-dimension key.
                        DatasetServiceHelper instance = DatasetServiceHelper.getInstance();
                        List<kd.epm.eb.common.model.Dimension> bizModelDims = instance.listDimensionBybizmodelId(bizModelId);
                        Set<Long> ids = bizModelDims.stream().map(kd.epm.eb.common.model.Dimension::getId).collect(Collectors.toSet());
                        dimensionNumbers = dimensionList.stream().filter(dimension -> ids.contains(dimension.getId())).map(Dimension::getNumber).collect(Collectors.toSet());
                    }
                    // A single key must name a dimension of the model, or of the business model
                    // when isBGMDModel applies. The two cases only differ in the message text.
                    if (!dimensionNumbers.contains(key)) {
                        if(isBGMDModel){
                            baseErrorMsg.add(String.format(ResManager.loadKDString("\u6388\u6743\u7ef4\u5ea6%1$s\u4e0d\u5728\u5bf9\u5e94\u4e1a\u52a1\u6a21\u578b\u5185","MemberPermBatchServiceImpl_6",
                                    "epm-eb-mservice",new Object[0]),key));
                        }else{
                            baseErrorMsg.add(String.format(ResManager.loadKDString("\u6388\u6743\u7ef4\u5ea6%1$s\u4e0d\u5728\u5bf9\u5e94\u4f53\u7cfb\u5185","MemberPermBatchServiceImpl_5",
                                    "epm-eb-mservice",new Object[0]),key));
                        }
                        iterator.remove();
                        continue;
                    }
                    //查询该模型的授权维度
                    List<String> dimensions = DimMembPermUtil.getPermControlDim(modelId).stream().map(Dimension::getNumber).collect(Collectors.toList());
                    // The key must also be one of the model's permission-controlled dimensions,
                    // not just any dimension.
                    if(!dimensions.contains(key)){
                        baseErrorMsg.add(String.format(ResManager.loadKDString("\u6388\u6743\u7ef4\u5ea6%1$s\u4e0d\u5728\u5bf9\u5e94\u4f53\u7cfb\u7684\u6388\u6743\u7ef4\u5ea6\u4e2d","MemberPermBatchServiceImpl_21",
                                "epm-eb-mservice",new Object[0]),key));
                        iterator.remove();
                        continue;
                    }
                }
                // 判断是否存在科目成员
                boolean present = dimNums.stream().anyMatch(s -> SysDimensionEnum.Account.getNumber().equals(s));
                // The account maps are cleared and rebuilt for every key that includes Account,
                // because getMember and the record lookups resolve account members from these maps
                // and not from views.
                if (present) {
                    // 初始化权限维度中的科目成员
                    initAccountMemberMap();
                }
                // A key whose value is null passes the checks but saves nothing.
                Map<String, Map<String, List<DimPermPojo[]>>> value = next.getValue();
                if(value != null){
                    // This set is passed to both validations and then used to load the records
                    // already stored for those users and groups.
                    Set<Long> userOrGroupIds = new HashSet<>(16);
                    // 用户的维度权限导入信息
                    Map<String, List<DimPermPojo[]>> userPermMap=value.get("user");
                    // 用户组的维度权限导入信息
                    Map<String, List<DimPermPojo[]>> groupPermMap=value.get("group");
                    // 校验用户或者用户组的存在
                    dimPermImportUtil.validUserOrGroupExist(userMap, managersByModel, userOrGroupIds, userPermMap, true,
                            baseErrorMsg, currentUserId);
                    // This is the same validation run for groups, with isUser false, filling the
                    // same id set.
                    dimPermImportUtil.validUserOrGroupExist(groupMap, managersByModel, userOrGroupIds, groupPermMap, false,
                            baseErrorMsg, currentUserId);
                    // 获取已存在的成员权限(实现了根据用户或用户组id获取已有成员权限)
                    Map<Long, DimMembPermRecord> usersPermRecord = MembPermRecordUtil.getUsersPermRecord(modelId, bizModelId, dimNums, userOrGroupIds, PermGroupEnum.DATA);
                    // 校验用户权限
                    Map<String, Map<String, Set<String>>> dimensionErrorMap = errorMap.computeIfAbsent(key, v -> new HashMap<>(16));
                    // Users are processed before groups into the same permList and the same
                    // per-dimension error map. The resulting records are saved together right
                    // after.
                    validMemberPerm(usersPermRecord, permList, userPermMap, userMap,key,true,dimensionErrorMap);
                    validMemberPerm(usersPermRecord, permList, groupPermMap, groupMap,key,false,dimensionErrorMap);
                    // 保存信息到数据库
                    MembPermRecordUtil.batchSavePermRecord(permList, dimNums, bizModelId, modelId, MembPermOpType.INTERFACE);
                }

            }
        } catch (Exception e) {
            // Exceptions are logged and reported as a failure, and the response still carries
            // any errors collected so far.
            log.error("MemberPermBatchServiceImplError:" + ExceptionUtils.getStackTrace(e), e);
            // The flag is cleared so that the success check below cannot overwrite the failure
            // recorded here.
            insertFlag = false;
            dimPermBatchResponse.setSuccessSave(false);
            // The exception message is appended to the generic interruption message, so the
            // response shows where processing stopped.
            dimPermBatchResponse.getBaseErrorMsg().add(String.format(ResManager.loadKDString("\u5bfc\u5165\u4e2d\u65ad\uff0c\u540e\u7eed\u6570\u636e\u672a\u5904\u7406\uff1a%1$s","MemberPermBatchServiceImpl_22",
                    "epm-eb-mservice",new Object[0]),e.getMessage()));
        }
        // successSave is set to true only when at least one flag was written. Otherwise the
        // response keeps its previous value.
        if(insertFlag){
            dimPermBatchResponse.setSuccessSave(true);
        }
        return dimPermBatchResponse;
    }


    /**
     * 成员权限校验
     *
     * @param usersPermRecord     用户或者用户组已有的成员权限记录
     * @param permList            需要保存到库中的成员权限数据
     * @param userOrGroupPermMap  用户或者用户组的成员权限数据
     * @param userOrGroupMap      用户或者用户组信息(系统中现有的)
     * @param dimensionStr        当前的维度
     * @param isUser              当前权限是否属于用户行为
     * @param errorMap            错误信息
     */
    private void validMemberPerm(Map<Long, DimMembPermRecord> usersPermRecord, List<DimMembPermRecord> permList,
                                 Map<String, List<DimPermPojo[]>> userOrGroupPermMap, Map<String, Long> userOrGroupMap,
                                 String dimensionStr, boolean isUser, Map<String, Map<String, Set<String>>> errorMap) {
        // A request may carry only user rows or only group rows, so a missing section is a no-op.
        if(userOrGroupPermMap == null){
            return;
        }
        Iterator<Map.Entry<String, List<DimPermPojo[]>>> iterator = userOrGroupPermMap.entrySet().iterator();
        // 每个维度有对应多个view, 返回结果为每个维度与对应多个view
        Map<String,List<Long>> viewMap = getViewMap(dimensionStr);
        // 获取用户或者用户组错误信息列表，用户或用户组登录名称为key
        Map<String, Set<String>> userOrGroupErrorMap;
        // Messages are grouped under "user" or "group", then under the login name or group name.
        if(isUser){
            userOrGroupErrorMap = errorMap.computeIfAbsent("user", v -> new HashMap<>(16));
        }else{
            userOrGroupErrorMap = errorMap.computeIfAbsent("group", v -> new HashMap<>(16));
        }
        // 维度信息
        String[] split = dimensionStr.split("#");
        // 当前用户对应维度的赋予权限校验类
        DimMemberPermChecker currentUserGivePermChecker = DimMembPermHelper.getPermChecker(modelId, bizModelId, Arrays.asList(split), UserUtils.getUserId(), DimMembPermType.GIVE);
        // Each pass handles one user or group and its rows. The give checker built before the loop
        // belongs to the current operator, not to the user being granted.
        while (iterator.hasNext()){        // 用户级别循环,获取到一个具体用户或者用户组信息
            Map.Entry<String, List<DimPermPojo[]>> next = iterator.next();
            // 用户或用户组登录名称
            String key = next.getKey();
            // 每个用户或用户组对应的错误信息
            Set<String> errorSet = userOrGroupErrorMap.computeIfAbsent(key, v -> new HashSet<>(16));
            // 用户id
            Long userOrGroupId = userOrGroupMap.get(key);
            // When no stored record exists for this id, mainPermRecord stays null and
            // doValidMemberPerm creates a new one on its first write.
            DimMembPermRecord mainPermRecord = null;
            if(usersPermRecord != null){
                // 获取当前用户在系统中的成员权限信息
                mainPermRecord = usersPermRecord.get(userOrGroupId);
            }
            // 已有的权限明细，以成员或属性的id组合为key
            Map<String, DimMembPermDetailRecord[]> refDetailRecordMap = dimPermImportUtil.getRefDetailRecordMap(mainPermRecord);
            // 当次导入文件中的成员对应的维度组合信息
            Map<String, Map<String, Member>> allFileDataMemberMap = new HashMap<>(256);
            // 文件中的层级数据key：本行所有成员和属性的层级信息拼接
            Map<String, Set<String>> fileLevelKeyMap = new HashMap<>(256);
            // 导入区域导入成员所在行的成员或者属性长编码
            Map<String, Map<String, String>> allFileRowDataMap = new HashMap<>(16);
            // 与不同层级关系的成员父子信息存到此map ： 数据权限维度设置了成员/成员，同时成员没有权限赋予时，从上往下赋权
            Map<String, Map<String, Map<String, Set<String>>>> allFilePermLevelMap = new HashMap<>(16);
            // 需要添加的成员或者属性key信息:成员或者属性的编码
            Set<String> needInsertNumberStr = new HashSet<>(16);
            // Numbers seen more than once land here. Together with needInsertNumberStr, this drops
            // every copy of a repeated combination, not just the later ones.
            Set<String> repeatNumberStr = new HashSet<>(16);
            // 用户或用户组的权限行数据
            List<DimPermPojo[]> value = next.getValue();
            // 成员组合编码与对应的导入权限数据
            Map<String, DimPermPojo[]> valueMap = new HashMap<>(16);
            // Maps a number key to the matching id key. The id key is the form stored detail
            // records are keyed by.
            Map<String,String> idNumberMap = new HashMap<>(16);
            // 循环一行数据
            Iterator<DimPermPojo[]> valueIterator = value.iterator();
            // The label lets a bad cell inside the dimension loop skip the whole row at once.
            rowLoop:while(valueIterator.hasNext()){
                DimPermPojo[] dimPermPojos = valueIterator.next();
                // 空行跳过
                if (dimPermPojos == null) {
                    // Null rows are skipped but stay in the list, unlike rejected rows, which are
                    // removed.
                    continue;
                }
                // 传入数据与维度维数不一致
                if (dimPermPojos.length != split.length) {
                    // Every row must have exactly one cell per dimension in the key. For example,
                    // a key "A#B" needs two cells.
                    errorSet.add(ResManager.loadKDString("\u5b58\u5728\u6743\u9650\u6570\u636e\u4e0e\u6388\u6743\u7ef4\u5ea6\u4e0d\u5339\u914d\u6570\u636e\uff0c\u5df2\u8df3\u8fc7","MemberPermBatchServiceImpl_7",
                            "epm-eb-mservice",new Object[0]));
                    valueIterator.remove();
                    continue;
                }

                // Only member cells go in here. The give checker reads this map keyed by dimension
                // number.
                Map<String, MemberItem> memberItemMap = new HashMap<>(16);
                // 本地的维度成员Map ：主要用户获取已有成员权限的维度成员
                Map<String, Member> dimensionMap = new LinkedHashMap<>(dimPermPojos.length);
                // 行数据的Map:主要用于判断成员权限设置一致，且成员为上下级关系时，权限是否正相关
                Map<String, String> rowDataMap = new HashMap<>(16);
                // 前后端获取到的权限数据
                Map<String, Boolean> permMap = new HashMap<>(4);
                // 获取文件中行的成员层级数据
                StringBuilder levelKey=new StringBuilder();
                // 某行的成员或属性的id数据的拼接
                StringBuilder idKey = new StringBuilder();
                // 某行的权限数据拼接key，用于判断权限是否重复
                StringBuilder permKey = new StringBuilder();
                // 需要判断赋权权限是否正确
                boolean needValidGive = true;
                // 每行成员或属性的编码的拼接，用于判断是否存在重复数据
                StringBuilder numberKey = new StringBuilder();
                // 逐个维度处理成员或属性
                for(int i=0;i<dimPermPojos.length;i++){
                    DimPermPojo dimPermPojo = dimPermPojos[i];
                    if (dimPermPojo == null) {
                        // A null cell removes the row without any message.
                        valueIterator.remove();
                        continue rowLoop;
                    }
                    // Permission flags are read only from the first cell. Flags on later cells of
                    // the same row are ignored.
                    if (i == 0) {
                        // 前端传递过来的授权属性信息
                        permMap.put("read", dimPermPojo.getRead());
                        permMap.put("write", dimPermPojo.getWrite());
                        permMap.put("give", dimPermPojo.getGive());
                        permMap.put("include", dimPermPojo.getInclude());
                    }
                    // 判断是成员还是属性
                    boolean isMember = dimPermPojo.isMember();
                    if (isMember) {
                        // 获取系统中的维度成员(放入系统中所有版本维下，可能为空)
                        Member member = getMember(split[i], dimPermPojo.getNumber(), true,viewMap);
                        // canNull is true here, so a missing member becomes a row error rather
                        // than an exception.
                        if (member == null) {
                            errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6%1$s\u6210\u5458%2$s\u4e3a\u7a7a\u6216\u8005\u4e0d\u5b58\u5728","MemberPermBatchServiceImpl_8",
                                    "epm-eb-mservice",new Object[0]),
                                    split[i], dimPermPojo.getNumber()));
                            valueIterator.remove();
                            continue rowLoop;
                        }
                        // 存放长编码
                        rowDataMap.put(split[i],member.getLongNumber());
                        // 拼接成员或者属性的id
                        idKey = idKey.append(member.getId()).append("!").append(RangeF7PropertyCataEnum.Member.getIndex()).append("#");
                        // 拼接成员或者属性的number信息
                        numberKey = numberKey.append(member.getNumber()).append("!").append(RangeF7PropertyCataEnum.Member.getIndex()).append("#");
                        // 存放成员信息
                        MemberItem memberItem = new MemberItem(true, member.getId());
                        // MemberItem is built from the member id and handed to the give checker
                        // for this row.
                        memberItemMap.put(split[i], memberItem);
                        // 按维度顺序添加对应的成员或者属性层级信息
                        levelKey.append(member.getLevel()).append("!");
                        // 存放到的dimensionMap对象内部(如果是科目存放本模型下的科目，可能为空)
                        dimensionMap.put(split[i],member);
                    } else {
                        // Account cells must be members. A property on Account rejects the row.
                        if (SysDimensionEnum.Account.getNumber().equals(split[i])) {
                            // 导入数据权限的科目成员不可为属性
                            errorSet.add(ResManager.loadKDString("\u7ef4\u5ea6\u79d1\u76ee\u4e0d\u5141\u8bb8\u5bfc\u5165\u5c5e\u6027\u6210\u5458","MemberPermBatchServiceImpl_9",
                                    "epm-eb-mservice",new Object[0]));
                            valueIterator.remove();
                            continue rowLoop;
                        }
                        // 属性不用判断赋权数据一致
                        needValidGive = false;
                        // 自定义属性的缓存（维度成员属性)
                        CustomPropertyValue propertyValue = propCache.getPropertyValue(split[i] + "!" + dimPermPojo.getNumber());
                        // Properties are looked up by dimension number and property number joined
                        // with "!", for example "D!P" for property P of dimension D.
                        if (propertyValue == null) {
                            errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6%1$s\u5c5e\u6027%2$s\u4e3a\u7a7a\u6216\u8005\u4e0d\u5b58\u5728","MemberPermBatchServiceImpl_10",
                                    "epm-eb-mservice",new Object[0]),
                                    split[i], dimPermPojo.getNumber()));
                            valueIterator.remove();
                            continue rowLoop;
                        }
                        // The property's long number stands in for a member long number when rows
                        // are compared for hierarchy.
                        rowDataMap.put(split[i],propertyValue.getLongNumber());
                        // 拼接成员或者属性的id
                        idKey = idKey.append(propertyValue.getId()).append("!").append(RangeF7PropertyCataEnum.Property.getIndex()).append("#");
                        // 拼接成员或者属性的number信息
                        numberKey = numberKey.append(propertyValue.getNumber()).append("!").append(RangeF7PropertyCataEnum.Property.getIndex()).append("#");

                        // 按维度顺序添加对应的成员或者属性层级信息
                        levelKey.append("0").append("!");
                    }
                }
                // 没有成员或属性数据时跳过
                if(StringUtils.isEmpty(numberKey)){
                    continue;
                }
                // 去掉#后的维度成员组合
                String numberStr = numberKey.substring(0, numberKey.length() - 1);
                // 判断是否存在同一数据的重复
                if(repeatNumberStr.contains(numberStr) || needInsertNumberStr.remove(numberStr)){
                    // Example with rows X, Y, X: the first X is added to needInsertNumberStr. The
                    // second X removes it and is recorded as repeated with an error. Any further X
                    // hits the repeated set. So X is not imported at all, while Y proceeds.
                    repeatNumberStr.add(numberStr);
                    errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6%1$s\u5b58\u5728%2$s\u91cd\u590d\u6570\u636e","MemberPermBatchServiceImpl_11",
                            "epm-eb-mservice",new Object[0]),dimensionStr,numberStr));
                    valueIterator.remove();
                    continue;
                }
                // This marks the combination as a candidate for import. doValidMemberPerm skips
                // anything not in this set.
                needInsertNumberStr.add(numberStr);
                // 如果不是系统管理员和当前模型下的管理员，需要检查当前用户是否有权限授权
                if(!currentUserIsManager && needValidGive ){
                    // Only member-only rows from non-manager operators are checked. Rows with a
                    // property cell skip this check.
                    if (!currentUserGivePermChecker.check(memberItemMap)) {
                        errorSet.add(String.format(ResManager.loadKDString("\u5f53\u524d\u7528\u6237\u6ca1\u6709%1$s\u6570\u636e\u7684\u6388\u6743\u6743\u9650","MemberPermBatchServiceImpl_12",
                                "epm-eb-mservice",new Object[0]),numberStr));
                        valueIterator.remove();
                        continue;
                    }
                }

                // permKey joins the effective read, write, give and include flags with "_", taking
                // each from the row or, if absent, from the stored detail. For example, read true,
                // no stored write, give false and include true give "true_null_false_true".
                if(StringUtils.isNotEmpty(idKey)){
                    String dataKey=idKey.substring(0, idKey.length() - 1);
                    // 根据前后端传输的权限和已存在的权限拼接权限key信息
                    if (permMap.get("read") != null) {
                        permKey.append(permMap.get("read")).append("_");
                    } else {
                        Boolean permFromDatabase = dimPermImportUtil.getPermFromDatabase(dataKey, refDetailRecordMap, DimMembPermType.READ);
                        permKey.append(permFromDatabase).append("_");
                    }
                    if (permMap.get("write") != null) {
                        permKey.append(permMap.get("write")).append("_");
                    } else {
                        Boolean permFromDatabase = dimPermImportUtil.getPermFromDatabase(dataKey, refDetailRecordMap, DimMembPermType.WRITE);
                        permKey.append(permFromDatabase).append("_");
                    }
                    if (permMap.get("give") != null) {
                        permKey.append(permMap.get("give")).append("_");
                    } else {
                        Boolean permFromDatabase = dimPermImportUtil.getPermFromDatabase(dataKey, refDetailRecordMap, DimMembPermType.GIVE);
                        permKey.append(permFromDatabase).append("_");
                    }
                    if (permMap.get("include") != null) {
                        permKey.append(permMap.get("include"));
                    } else {
                        Boolean permFromDatabase = dimPermImportUtil.getPermFromDatabase(dataKey, refDetailRecordMap, DimMembPermType.DATAPERMEXTENDS);
                        permKey.append(permFromDatabase);
                    }
                    // 存储每个成员组合编码对应的导入数据和id组合
                    valueMap.put(numberStr,dimPermPojos);
                    // Both maps are filled only here, so every valueMap entry has a matching id
                    // key.
                    idNumberMap.put(numberStr,dataKey);
                }
                // The level string has one part per dimension, with 0 for a property. For example,
                // a level-2 member with a property gives "2!0".
                String level=levelKey.substring(0, levelKey.length() - 1);
                // Member-only rows are grouped under "member", then by permKey, then by level.
                // Rows with properties go under "prop" instead. The repeat check later compares
                // rows within the same group.
                if(needValidGive){
                    // 成员校验赋权需要用到此数据
                    // permLevelMap：此map存的值为与不同层级关系的成员父子信息：数据权限维度设置了成员/成员，同时成员没有权限赋予时，从上往下赋权
                    Map<String, Map<String, Set<String>>> memberMap = allFilePermLevelMap.computeIfAbsent("member", v -> new HashMap<>(256));
                    Map<String, Set<String>> levelNumberMap = memberMap.computeIfAbsent(permKey.toString(), v -> new HashMap<>(16));
                    Set<String> levelNumbers = levelNumberMap.computeIfAbsent(level, v -> new HashSet<>(256));
                    levelNumbers.add(numberStr);
                    // 判断成员是否存在
                    if(dimensionMap.size()>0){
                        // Only member rows with a resolved member map are registered for the
                        // parent and child lookups in getCurrentRefRowMap.
                        allFileDataMemberMap.put(numberStr,dimensionMap);
                        // 存放的层级上的数据用于校验重复数据
                        Set<String> levelKeys = fileLevelKeyMap.computeIfAbsent(level, v -> new HashSet<>(16));
                        levelKeys.add(numberStr);
                    }
                }else{
                    // Property rows keep the same permKey and level grouping under their own
                    // "prop" bucket.
                    Map<String, Map<String, Set<String>>> propMap = allFilePermLevelMap.computeIfAbsent("prop", v -> new HashMap<>(256));
                    Map<String, Set<String>> levelNumberMap = propMap.computeIfAbsent(permKey.toString(), v -> new HashMap<>(16));
                    Set<String> levelNumbers = levelNumberMap.computeIfAbsent(level, v -> new HashSet<>(256));
                    levelNumbers.add(numberStr);
                }
                // 将维度成员信息放入
                allFileRowDataMap.put(numberStr,rowDataMap);
            }
            // 对对应用户或用户组进行权限校验
            doValidMemberPerm(dimensionStr, valueMap, mainPermRecord, permList, allFileDataMemberMap,fileLevelKeyMap, allFileRowDataMap,allFilePermLevelMap,
                    refDetailRecordMap, viewMap, userOrGroupId, idNumberMap, errorSet, needInsertNumberStr);
        }
    }

    /**
     * 具体的错误信息校验
     * @param dimensionStr 维度组合（某个维度可能有多个版本）
     * @param valueMap 每个成员组合对应的权限信息:成员组合与对应的权限信息
     * @param mainPermRecord 单个用户或者用户组的数据权限大记录
     * @param permList  权限信息列表
     * @param allFileDataMemberMap 主要用来存维度成员组合的成员权限得到对应的维度成员
     * @param fileLevelKeyMap 存储文件对应的成员的不同层级的式样,后续用于同层级赋权的判断
     * @param allFileRowDataMap 行数据中各维度成员或者属性的长编码
     * @param allFilePermLevelMap 不同层级对应的成员和对应的成员编码之间的关系
     * @param refDetailRecordMap 以id组合为key的已有权限明细
     * @param viewMap 维度中对应的不同版本的视图信息，主维和可以查询的其他视图信息
     * @param userOrGroupId 用户或者用户组的id信息
     * @param numberIdMap 每个文件存放的成员组合key：number和对应的含id的维度组合信息
     * @param errorSet 错误信息列表
     * @param needInsertNumberStr 用于判断数据权限重复信息
     */
    private void doValidMemberPerm(String dimensionStr,Map<String, DimPermPojo[]> valueMap,
                                   DimMembPermRecord mainPermRecord, List<DimMembPermRecord> permList, Map<String, Map<String, Member>> allFileDataMemberMap,
                                   Map<String, Set<String>> fileLevelKeyMap, Map<String, Map<String, String>> allFileRowDataMap, Map<String, Map<String, Map<String, Set<String>>>> allFilePermLevelMap,
                                   Map<String, DimMembPermDetailRecord[]>  refDetailRecordMap, Map<String,List<Long>> viewMap,Long userOrGroupId,
                                   Map<String,String> numberIdMap,Set<String> errorSet,Set<String> needInsertNumberStr) {


        // 根据维度组合信息获取对应的实际模型下维度
        String[] split=dimensionStr.split("#");
        // The list index matches the position in split, which the util lookups rely on.
        List<Dimension> dimensionList=new ArrayList<>(split.length);
        for (String dim: split){
            dimensionList.add(modelCache.getDimension(dim));
        }

        // 获取已存在的权限维度成员组合
        Map<String, Map<String, Map<String, Set<String>>>> dataPermMap = dimPermImportUtil.getRefPermMap(mainPermRecord, "member", dimensionList, propCache,viewMap,accountIdMemberMap);
        // 获取id对应的num用于在错误信息显示
        Map<String, Map<String,String>> dataMemberOrPropMap = dimPermImportUtil.getDataMemberOrProp(mainPermRecord, dimensionList, propCache,viewMap,accountIdMemberMap);
        // 根据已有数据权限获取对应的层级关系下对应的成员
        Map<String, Map<String, Map<String, Member>>> dataLevelKeyMap = dimPermImportUtil.getDataLevelKeyMap(mainPermRecord, dimensionList,viewMap,accountIdMemberMap);

        // New detail groups get seq values after the highest stored one. For example, with stored
        // groups at seq 0, 2 and 5, the first new combination gets 6. seq also advances for
        // combinations that already exist, but those keep their stored seq as the map key.
        int seq = mainPermRecord == null ? 0 : mainPermRecord.getAllDetailRecords().keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
        // 当前用户的id
        Long modifier = UserUtils.getUserId();
        // 循环将需要保存的数据组装成DimMembPermDetailRecord[]
        for(Map.Entry<String,DimPermPojo[]> stringEntry:valueMap.entrySet()){
            // Only combinations that passed validMemberPerm are in valueMap, so dataIdKey is
            // always present here.
            String numberKey=stringEntry.getKey();
            String dataIdKey=numberIdMap.get(numberKey);
            // 不需要导入的数据跳过
            if(!needInsertNumberStr.contains(numberKey)){
                // A combination whose first row entered valueMap but was later repeated is removed
                // from needInsertNumberStr and skipped here.
                continue;
            }
            DimPermPojo[] dimPermPojos=stringEntry.getValue();
            // 存放每行成员或属性组合对应的权限信息
            DimPermPojo dimPermPojo = dimPermPojos[0];
            // 前后端获取到的权限数据
            Map<String, Boolean> permMap = new HashMap<>(4);
            // 优先采用前端传输的权限，为空时取数据库中保存的权限
            // 如果读取、写入、赋予权限均为空则没有要导入的权限数据
            if (dimPermPojo.getRead() == null && dimPermPojo.getWrite() == null && dimPermPojo.getGive() == null) {
                // A row with read, write and give all absent is skipped, even if include is given.
                errorSet.add(String.format(ResManager.loadKDString("%1$s\u8bfb\u53d6\u3001\u5199\u5165\u3001\u6388\u6743\u6743\u5747\u4e3a\u7a7a\uff0c\u5df2\u8df3\u8fc7\u5904\u7406","MemberPermBatchServiceImpl_13",
                        "epm-eb-mservice",new Object[0]),numberKey));
                continue;
            }
            // Each flag uses the imported value when present, otherwise the stored value for the
            // same id key. The stored value may still be null.
            if (dimPermPojo.getRead() != null) {
                permMap.put("read", dimPermPojo.getRead());
            } else {
                permMap.put("read", dimPermImportUtil.getPermFromDatabase(dataIdKey, refDetailRecordMap, DimMembPermType.READ));
            }
            if (dimPermPojo.getWrite() != null) {
                permMap.put("write", dimPermPojo.getWrite());
            } else {
                permMap.put("write", dimPermImportUtil.getPermFromDatabase(dataIdKey, refDetailRecordMap, DimMembPermType.WRITE));
            }
            // The stored give is read up front because it is also the fallback when the give
            // update is refused below.
            Boolean databaseGive = dimPermImportUtil.getPermFromDatabase(dataIdKey, refDetailRecordMap, DimMembPermType.GIVE);
            if (dimPermPojo.getGive() != null) {
                permMap.put("give", dimPermPojo.getGive());
            } else {
                permMap.put("give", databaseGive);
            }

            // The stored include is read up front for the same reason: it is the fallback when
            // include is not written.
            Boolean databaseInclude = dimPermImportUtil.getPermFromDatabase(dataIdKey, refDetailRecordMap, DimMembPermType.DATAPERMEXTENDS);
            if (dimPermPojo.getInclude() != null) {
                permMap.put("include", dimPermPojo.getInclude());
            } else {
                permMap.put("include", databaseInclude);
            }
            Boolean read = permMap.get("read");
            Boolean write = permMap.get("write");
            // 有写入权限没有读取权限时跳过
            if (BooleanUtils.isTrue(write)  && !BooleanUtils.isTrue(read)) { // 有写权，没读权
                // Example: imported write true with read absent and no stored read gives read
                // null. The combination is then skipped with an error, and none of its flags are
                // written.
                errorSet.add(String.format(ResManager.loadKDString("%1$s\u6709\u5199\u5165\u6743\u9650\u6ca1\u6709\u8bfb\u53d6\u6743\u9650\uff0c\u5df2\u8df3\u8fc7\u5904\u7406","MemberPermBatchServiceImpl_14",
                        "epm-eb-mservice",new Object[0]),numberKey));
                continue;
            }
            // A flag counts as to-be-written whenever its effective value is non-null, whether it
            // came from the row or from the stored detail.
            boolean needInsertInclude = permMap.get("include") != null;
            boolean needInsertRead = permMap.get("read") != null;
            boolean needInsertWrite = permMap.get("write") != null;
            boolean needInsertGive = permMap.get("give") != null;

            // 判断是否有自定义属性维度成员
            boolean containProp = false;
            // 标记是否是全部由可分析成员或者属性组成的组合
            boolean isAllPropOrVir = true;
            // 存放维度组合中的成员的信息
            Map<String, Member> currentMemberMap = new HashMap<>(split.length);
            // This builds the same per-dimension level form used when the rows were grouped, so
            // the repeat check can find the right level group.
            StringBuilder levelStr = new StringBuilder();

            for (int i = 0; i < dimPermPojos.length; i++) {
                DimPermPojo permPojo = dimPermPojos[i];
                // member:个数和对应顺序与所选相匹配
                if (permPojo.isMember()) {
                    // canNull is false. A member missing at this stage throws KDBizException,
                    // which the outer catch turns into an interrupted-import message.
                    Member member = getMember(split[i], permPojo.getNumber(), false,viewMap);
                    // 存在非可分析成员
                    if (!member.isAnalyzeMember()) {
                        // getMember marks members found outside the first view as analyzable, so
                        // those count too.
                        isAllPropOrVir = false;
                    }
                    levelStr.append(member.getLevel()).append("!");
                    currentMemberMap.put(split[i], member);
                } else {
                    containProp = true;
                    // 0作为一个对比条件
                    levelStr.append("0").append("!");
                }
            }
            // 全部为可分析成员或者属性的组合时不写入包含下级权限
            if(isAllPropOrVir){
                // Include is not written when every cell is an analyzable member or a property.
                // Its value is reset to the stored one before the repeat check.
                needInsertInclude =false;
            }

            // Give consistency is checked only for combinations made purely of members.
            if (!containProp) {
                // 匹配单个维度组合的数据
                if (split.length == 1) {
                    // 成员互相赋权的逻辑的判断
                    if (needInsertGive) {
                        boolean childCheck=true;
                        boolean parentCheck=true;
                        // 判断下级的设置和父节点设置的互相关联
                        List<Member> children = new ArrayList<>(10);
                        // With one dimension, this is the same member as the only cell.
                        Member member = getMember(dimensionStr, dimPermPojo.getNumber(), false,viewMap);
                        // 父节点的组合信息 ：
                        String longNumber = member.getLongNumber();

                        // A give of true requires the children to have give, so the children are
                        // collected and the parent walk is disabled. A give of false leaves
                        // children empty and checks the ancestors instead.
                        Boolean give = permMap.get("give");
                        // 子成员的赋权的赋权
                        if (BooleanUtils.isTrue(give)) {
                            Dimension helperDimension = modelCache.getDimension(dimensionStr);
                            long editViewId = 0;
                            if (viewMap != null) {
                                List<Long> viewIds = viewMap.get(dimensionStr);
                                if (CollectionUtils.isNotEmpty(viewIds)) {
                                    // The first view id is the business model's base view from
                                    // getViewMap, used here as the edit view.
                                    editViewId = viewIds.get(0);
                                }
                            }
                            children = modelCache.getChildren(member, false);
                            // Level-1 members also count virtual members as children. These come
                            // from the edit view when it exists, otherwise from the dimension
                            // using that id. With no view id, the dimension's view members are
                            // used.
                            if (member.getLevel() == 1) {
                                if (IDUtils.isNotNull(editViewId)) {
                                    View view = helperDimension.getView(editViewId);
                                    if (view != null) {
                                        children.addAll(view.getVirtualMember(editViewId));
                                    } else {
                                        children.addAll(helperDimension.getVirtualMember(editViewId));
                                    }
                                } else {
                                    children.addAll(helperDimension.getViewMember());
                                }
                            }
                            longNumber = "";
                        }
                        // 错误的上级维度成员
                        StringBuilder errorParentNumber =new StringBuilder();
                        if(StringUtils.isNotEmpty(longNumber)){
                            // 校验父节点是否有赋权权限
                            String[] longNumberSplit = longNumber.split("!");
                            // The long number includes the member itself, which the equality test
                            // skips. For example, "R!A!B" for member B checks R and A.
                            for (String s : longNumberSplit) {
                                if (!StringUtils.equals(s, dimPermPojo.getNumber())) {
                                    // 获取上级成员
                                    Member parentMember=getMember(dimensionStr,s,false,viewMap);
                                    String databaseKey=parentMember.getId()+"!"+ RangeF7PropertyCataEnum.Member.getIndex();
                                    Boolean parentPerm;
                                    // This looks for the ancestor among this import's single-cell
                                    // rows. An imported give wins, and otherwise the stored give
                                    // is used.
                                    DimPermPojo[] parentPermPojos = valueMap.get(parentMember.getNumber() + "!1");
                                    if (parentPermPojos != null && parentPermPojos.length == 1 && parentPermPojos[0] != null) {
                                        if (parentPermPojos[0].getGive() != null) {
                                            parentPerm = parentPermPojos[0].getGive();
                                        } else {
                                            parentPerm = dimPermImportUtil.getPermFromDatabase(databaseKey, refDetailRecordMap, DimMembPermType.GIVE);
                                        }
                                    } else {
                                        parentPerm = dimPermImportUtil.getPermFromDatabase(databaseKey, refDetailRecordMap, DimMembPermType.GIVE);
                                    }
                                    // An ancestor with give true conflicts with giving false here.
                                    // For example, importing A with give false while R has stored
                                    // give true reports R, and A's give is not written.
                                    if(parentPerm!=null && parentPerm.equals(true)){
                                        parentCheck=false;
                                        errorParentNumber.append(s).append("\u3001");
                                    }
                                }
                            }

                        }
                        if(!parentCheck && errorParentNumber.length()>0){
                            errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6\u6210\u5458%1$s\u4e0e\u4e0a\u7ea7\u7ef4\u5ea6\u6210\u5458%2$s\u7684%3$s\u6743\u9650\u903b\u8f91\u4e0d\u4e00\u81f4","MemberPermBatchServiceImpl_15",
                                    "epm-eb-mservice",new Object[0]),dimPermPojo.getNumber(),errorParentNumber.deleteCharAt(errorParentNumber.length() - 1),DimMembPermType.GIVE.getName()));
                        }
                        // 下级成员赋权的赋权的校验
                        StringBuilder errorChildNumber =new StringBuilder();
                        for (Member child : children) {
                            // A child in this import with give absent falls back to the stored
                            // value, and a null or false result is an error.
                            DimPermPojo[] dimPermPojosArr = valueMap.get(child.getNumber() + "!1");
                            Boolean childPerm;
                            String databaseKey = child.getId() + "!" + RangeF7PropertyCataEnum.Member.getIndex();
                            if (dimPermPojosArr != null && dimPermPojosArr.length == 1 && dimPermPojosArr[0] != null) {
                                if (dimPermPojosArr[0].getGive() != null) {
                                    childPerm = dimPermPojosArr[0].getGive();
                                } else {
                                    childPerm = dimPermImportUtil.getPermFromDatabase(databaseKey, refDetailRecordMap, DimMembPermType.GIVE);
                                }
                                if (childPerm == null || childPerm.equals(false)) {
                                    childCheck=false;
                                    // 记录下错误的下级成员
                                    errorChildNumber.append(child.getNumber()).append("\u3001");
                                }
                            } else {
                                // 没有传入值从数据库中取出
                                childPerm = dimPermImportUtil.getPermFromDatabase(databaseKey, refDetailRecordMap, DimMembPermType.GIVE);
                                // A child not in this import fails only on an explicit stored
                                // false. A null stored value passes.
                                if (childPerm != null && childPerm.equals(false)) {
                                    childCheck=false;
                                    // 记录下错误的下级成员
                                    errorChildNumber.append(child.getNumber()).append("\u3001");
                                }
                            }

                        }
                        if(!childCheck && errorChildNumber.length()>0){
                            errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6\u6210\u5458%1$s\u4e0e\u4e0b\u7ea7\u7ef4\u5ea6\u6210\u5458%2$s\u7684%3$s\u6743\u9650\u903b\u8f91\u4e0d\u4e00\u81f4","MemberPermBatchServiceImpl_16",
                                    "epm-eb-mservice",new Object[0]),dimPermPojo.getNumber(),errorChildNumber.substring(0, errorChildNumber.length() - 1),DimMembPermType.GIVE.getName()));
                        }
                        // Refusing give does not stop read, write or include from being written
                        // for this combination.
                        if(!childCheck || !parentCheck){
                            needInsertGive=false;
                        }
                    }
                } else {
                    // 判断多个成员和多个非属性成员情况
                    // 系统管理员和管理员的都需要判断层级的赋权，
                    if (needInsertGive) {
                        // 父维度的校验，判断父类型成员是否有权限
                        Map<String, Set<String>> refRowMap = dimPermImportUtil.getCurrentRefRowMap(allFileDataMemberMap,
                                fileLevelKeyMap, currentMemberMap, dataLevelKeyMap, dataIdKey, levelStr.substring(0, levelStr.length() - 1),
                                split);
                        // 当前赋权是否必须保证下级都有权限
                        Boolean give = permMap.get("give");
                        // With give true, every child combination found for this row must end up
                        // with give true. Only the first conflict is reported.
                        if(give){
                            Set<String> set = refRowMap.get("child");
                            if(CollectionUtils.isNotEmpty(set)){
                                // Entries may be number keys of imported rows, found in valueMap,
                                // or id keys of stored combinations. The latter are converted for
                                // the message.
                                childLoop:for(String s:set){
                                    DimPermPojo[] dimPermPojosArr=valueMap.get(s);
                                    // An imported child with give absent uses its stored give
                                    // through its id key, and a null or false result refuses the
                                    // give.
                                    if (dimPermPojosArr != null && dimPermPojosArr[0] != null) {
                                        Boolean childGive = dimPermPojosArr[0].getGive();
                                        if(childGive == null){
                                            // s is a number key here; the stored details are keyed by ids
                                            childGive=dimPermImportUtil.getPermFromDatabase(numberIdMap.get(s), refDetailRecordMap, DimMembPermType.GIVE);
                                            if(childGive == null || childGive.equals(false)){
                                                needInsertGive=false;
                                                errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6\u7ec4\u5408%1$s\u4e0e\u4e0b\u7ea7\u7ef4\u5ea6\u7ec4\u5408%2$s\u7684%3$s\u6743\u9650\u903b\u8f91\u4e0d\u4e00\u81f4","MemberPermBatchServiceImpl_17",
                                                        "epm-eb-mservice",new Object[0]),numberKey,s,DimMembPermType.GIVE.getName()));
                                                break childLoop;
                                            }
                                        }else{
                                            // 赋权设置为true，但是传入的是false，报错跳出
                                            if(!childGive){
                                                needInsertGive=false;
                                                errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6\u7ec4\u5408%1$s\u4e0e\u4e0b\u7ea7\u7ef4\u5ea6\u7ec4\u5408%2$s\u7684%3$s\u6743\u9650\u903b\u8f91\u4e0d\u4e00\u81f4","MemberPermBatchServiceImpl_17",
                                                        "epm-eb-mservice",new Object[0]),numberKey,s,DimMembPermType.GIVE.getName()));
                                                break childLoop;
                                            }
                                        }
                                    } else {
                                        // 从数据库中获取赋权权限
                                        Boolean childGive=dimPermImportUtil.getPermFromDatabase(s, refDetailRecordMap, DimMembPermType.GIVE);
                                        // A stored child combination fails only on an explicit
                                        // false. A missing value passes.
                                        if(childGive  != null && childGive.equals(false)){
                                            // The id key of the stored combination is turned into
                                            // member numbers for the message.
                                            String errorNumber=transIdToNumber(s,split,viewMap);
                                            errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6\u7ec4\u5408%1$s\u4e0e\u4e0b\u7ea7\u7ef4\u5ea6\u7ec4\u5408%2$s\u7684%3$s\u6743\u9650\u903b\u8f91\u4e0d\u4e00\u81f4","MemberPermBatchServiceImpl_17",
                                                    "epm-eb-mservice",new Object[0]),numberKey,errorNumber,DimMembPermType.GIVE.getName()));
                                            needInsertGive=false;
                                            break childLoop;
                                        }
                                    }
                                }
                            }
                        }else{
                            // 判断是否可以全部不赋权
                            Set<String> set = refRowMap.get("parent");
                            // With give false, no parent combination may keep give true, whether
                            // imported or stored.
                            if(CollectionUtils.isNotEmpty(set)){
                                parentLoop:for(String s:set){
                                    DimPermPojo[] dimPermPojosArr=valueMap.get(s);
                                    if (dimPermPojosArr != null && dimPermPojosArr[0] != null) {
                                        Boolean parentGive = dimPermPojosArr[0].getGive();
                                        if (parentGive != null) {
                                            // 赋权设置为false，但是传入的是true，报错跳出
                                            if (parentGive) {
                                                needInsertGive = false;
                                                errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6\u7ec4\u5408%1$s\u4e0e\u4e0a\u7ea7\u7ef4\u5ea6\u7ec4\u5408%2$s\u7684%3$s\u6743\u9650\u903b\u8f91\u4e0d\u4e00\u81f4", "MemberPermBatchServiceImpl_18",
                                                        "epm-eb-mservice", new Object[0]), numberKey, s, DimMembPermType.GIVE.getName()));
                                                break parentLoop;
                                            }
                                        } else {
                                            // An imported parent with give absent is judged by its
                                            // stored give, found through its id key.
                                            parentGive = dimPermImportUtil.getPermFromDatabase(numberIdMap.get(s), refDetailRecordMap, DimMembPermType.GIVE);
                                            // 数据库中上级赋权为true，报错跳出
                                            if (parentGive != null && parentGive.equals(true)) {
                                                // s is already a number key, as the parent is in the import
                                                errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6\u7ec4\u5408%1$s\u4e0e\u4e0a\u7ea7\u7ef4\u5ea6\u7ec4\u5408%2$s\u7684%3$s\u6743\u9650\u903b\u8f91\u4e0d\u4e00\u81f4", "MemberPermBatchServiceImpl_18",
                                                        "epm-eb-mservice", new Object[0]), numberKey, s, DimMembPermType.GIVE.getName()));
                                                needInsertGive = false;
                                                break parentLoop;
                                            }
                                        }
                                    } else {
                                        // 从数据库中获取赋权权限
                                        Boolean parentGive=dimPermImportUtil.getPermFromDatabase(s, refDetailRecordMap, DimMembPermType.GIVE);
                                        // A stored parent with give true conflicts with this
                                        // combination's give false, and the id key is translated
                                        // for the message.
                                        if(parentGive != null && parentGive.equals(true)){
                                            String errorNumber=transIdToNumber(s,split,viewMap);
                                            errorSet.add(String.format(ResManager.loadKDString("\u5f53\u524d\u7ef4\u5ea6\u7ec4\u5408\u4e0e\u4e0a\u7ea7\u7ef4\u5ea6\u7ec4\u5408%1$s\u7684%2$s\u6743\u9650\u903b\u8f91\u4e0d\u4e00\u81f4","MemberPermBatchServiceImpl_19",
                                                    "epm-eb-mservice",new Object[0]),errorNumber,DimMembPermType.GIVE.getName()));
                                            needInsertGive=false;
                                            break parentLoop;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // 将没有权限传入项设置为根据数据库中数据填充，如果是null则传false进去.
            if (!needInsertGive) {
                // When give is not written, the map holds what will remain, the stored value or
                // false when none is stored. The repeat check then compares the final state.
                permMap.put("give", databaseGive != null && databaseGive);
            }
            // Include is treated the same way: when not written, the map holds the stored include
            // or false.
            if (!needInsertInclude) {
                permMap.put("include", databaseInclude != null && databaseInclude);
            }
            // validRepeatPerm compares this combination with related imported and stored ones at
            // other levels. Any clashing key it returns drops this combination with a single
            // message.
            Set<String> repeatPermKeys = dimPermImportUtil.validRepeatPerm(numberKey, permMap, currentMemberMap, allFileRowDataMap,
                    dataPermMap, dataMemberOrPropMap, allFilePermLevelMap, levelStr.substring(0, levelStr.length() - 1),containProp);
            if(CollectionUtils.isNotEmpty(repeatPermKeys)){
                StringBuilder stringBuilder=new StringBuilder();
                for (String repeatPermKey: repeatPermKeys){
                    // Blank keys are ignored. If every key is blank, the combination goes on to be
                    // written.
                    if(StringUtils.isNotEmpty(repeatPermKey)){
                        stringBuilder.append(repeatPermKey).append("\u3001");
                    }
                }
                if(StringUtils.isNotEmpty(stringBuilder)){
                    errorSet.add(String.format(ResManager.loadKDString("\u7ef4\u5ea6\u6210\u5458%1$s\u4e0e\u7ef4\u5ea6\u6210\u5458%2$s\u6743\u9650\u8bbe\u7f6e\u4e00\u81f4\u4e14\u6210\u5458\u95f4\u5b58\u5728\u4e0a\u4e0b\u7ea7\u5173\u7cfb\uff0c\u8bf7\u68c0\u67e5\u3002","MemberPermBatchServiceImpl_20",
                            "epm-eb-mservice",new Object[0]),numberKey,stringBuilder.substring(0, stringBuilder.length() - 1)));
                    continue;
                }
            }
            // Include alone is not enough to write a combination. At least one of read, write or
            // give must be effective.
            if (!needInsertRead && !needInsertWrite && !needInsertGive) {
                continue;
            }
            List<String> dimNums = new ArrayList<>(10);
            dimNums.addAll(Arrays.asList(split));
            String dimShortNumsStr = DimMembPermUtil.getDimShortNumsStr(modelCache, dimNums, false);
            DimMembPermDetailRecord[] permDetailRecords;
            // The first written combination for a user or group with no stored record creates the
            // main record. Later combinations in this call reuse it because the local variable is
            // reassigned.
            if (mainPermRecord == null) {
                // 主表
                long mainId = GlobalIdUtil.genGlobalLongId();
                mainPermRecord = new DimMembPermRecord(mainId, modelId, dimShortNumsStr,
                        userOrGroupId, bizModelId,
                        PermGroupEnum.DATA, modifier, new Timestamp(TimeServiceHelper.now().getTime()));
                // 明细表
                String[] membOrPropIds = dataIdKey.split("#");
                // 明细数与维度数一致
                permDetailRecords = new DimMembPermDetailRecord[split.length];
                // One detail is made per dimension from the matching part of dataIdKey, in the
                // form id!index. For example, "11!m#22!p" gives detail 0 for id 11 and detail 1
                // for id 22, each tagged with the position, the shared seq and whether the index
                // marks a member.
                for (int i = 0; i < permDetailRecords.length; i++) {
                    long entryId = GlobalIdUtil.genGlobalLongId();
                    String membOrPropId = membOrPropIds[i];
                    String[] idSplit = membOrPropId.split("!");
                    boolean isMember = idSplit[1].contains(RangeF7PropertyCataEnum.Member.getIndex());
                    permDetailRecords[i] = new DimMembPermDetailRecord(mainId, entryId, IDUtils.toLong(idSplit[0]),
                            (byte) (0), seq, isMember, i);
                }
            } else {
                // An existing combination reuses its stored detail array, so the flags below
                // update it in place and its stored seq stays.
                permDetailRecords = refDetailRecordMap.get(dataIdKey);
                // 已有记录中没有该组合时新增明细，以seq区分
                if(permDetailRecords == null){
                    // A combination not yet stored under this record gets a new detail group
                    // numbered with the current seq.
                    permDetailRecords = new DimMembPermDetailRecord[split.length];
                    String[] membOrPropIds = dataIdKey.split("#");
                    for (int i = 0; i < permDetailRecords.length; i++) {
                        long entryId = GlobalIdUtil.genGlobalLongId();
                        String membOrPropId = membOrPropIds[i];
                        String[] idSplit = membOrPropId.split("!");
                        boolean isMember = idSplit[1].contains(RangeF7PropertyCataEnum.Member.getIndex());
                        permDetailRecords[i] = new DimMembPermDetailRecord(mainPermRecord.getId(), entryId, IDUtils.toLong(idSplit[0]),
                                (byte) (0), seq, isMember, i);
                    }
                }

            }

            // 将对应权限填入
            if(needInsertInclude){
                // Only flags marked for writing are set. Each one sets insertFlag, which later
                // decides whether records are saved and whether success is reported.
                insertFlag=true;
                dimPermImportUtil.setDetailRecord(permDetailRecords, DimMembPermType.DATAPERMEXTENDS, permMap.get("include"));
            }
            if(needInsertRead){
                insertFlag=true;
                dimPermImportUtil.setDetailRecord(permDetailRecords, DimMembPermType.READ, permMap.get("read"));
            }
            if(needInsertWrite){
                insertFlag=true;
                dimPermImportUtil.setDetailRecord(permDetailRecords, DimMembPermType.WRITE, permMap.get("write"));
            }
            if(needInsertGive){
                insertFlag=true;
                dimPermImportUtil.setDetailRecord(permDetailRecords, DimMembPermType.GIVE, permMap.get("give"));
            }
            // A newly created main record may have no detail map yet, so one is attached here.
            Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = mainPermRecord.getAllDetailRecords();
            if (allDetailRecords == null) {
                allDetailRecords = new HashMap<>(16);
                mainPermRecord.setAllDetailRecords(allDetailRecords);
            }
            // Groups are keyed by their first detail's seq, so a reused group replaces its own
            // entry and a new group adds one.
            allDetailRecords.put(permDetailRecords[0].getSeq(), permDetailRecords);
            seq++;
        }
        // 根据参数判断是否需要存入Db
        if(mainPermRecord != null && insertFlag){
            // insertFlag is the instance field, so it reflects writes made for any user or group
            // earlier in this import, not only for this one.
            permList.add(mainPermRecord);
        }
    }

    /**
     * 将包含id的key翻译为num，主要用于提示错误
     * @param key  id的key
     * @param split 维度的组合
     * @param viewMap 维度对应的视图信息
     * @return num组合的编码
     */
    private String transIdToNumber(String key,String[] split,Map<String, List<Long>> viewMap){
        // The input is an id key such as "11!1#12!1", turned into "A!1#B!1" using member numbers.
        // Ids whose member is not found are left out, and an empty string comes back if none are
        // found.
        StringBuilder stringBuilder=new StringBuilder();
        String[] idSplit = key.split("#");
        for(int i=0;i<idSplit.length;i++){
            String idStr=idSplit[i];
            // Each part is stripped of "!1" to leave the id. Account ids are resolved through
            // accountIdMemberMap.
            Member memberById = dimPermImportUtil.getMemberById(modelCache.getDimension(split[i]), IDUtils.toLong(idStr.replace("!1", "")), viewMap, accountIdMemberMap);
            if (memberById != null) {
                stringBuilder.append(memberById.getNumber()).append("!1").append("#");
            }
        }
        if(StringUtils.isNotEmpty(stringBuilder)){
            return stringBuilder.substring(0,stringBuilder.length()-1);
        }
        return "";
    }

    /**
     * For each dimension in the key, the list starts with the business model's view for that
     * dimension and is followed by its analysis views. getMember and the edit-view lookup rely on
     * the base view being first.
     */
    private Map<String, List<Long>> getViewMap(String dimensionNumber){
        String[] split = dimensionNumber.split("#");
        Map<String, List<Long>> viewMap = new HashMap<>(split.length);
        for(String dimension : split){
            List<Long> viewIds = new ArrayList<>(10);
            Long viewId = DatasetServiceHelper.getViewIdByBusModelIdOfDim(bizModelId, dimension);
            viewIds.add(viewId);
            List<Long> analyzeViewIdByBaseViewIds = DatasetServiceHelper.getAnalyzeViewIdByBaseViewId(viewId);
            viewIds.addAll(analyzeViewIdByBaseViewIds);
            viewMap.put(dimension, viewIds);
        }
        return viewMap;
    }


    /**
     * 根据维度和对应成员编码获取对应的Member对象
     *
     * @param dimensionStr 维度
     * @param membOrPropNum 成员或者属性的编码
     * @param canNull 是否可以为空
     * @param viewMap   存入viewMap中多个视图信息,可获取维度
     * @return Member对象
     */
    private Member getMember(String dimensionStr, String membOrPropNum, boolean canNull,Map<String,List<Long>> viewMap) {
        // Non-account members are searched view by view in viewMap order, and the first hit wins.
        Dimension dimension = modelCache.getDimension(dimensionStr);
        // 可能会是多个视图,进行循环拿到第一个数据
        Member member = null;
        if (!SysDimensionEnum.Account.getNumber().equals(dimensionStr)) {
            List<Long> viewIds = viewMap.get(dimensionStr);
            // 只有一个版本这里只进行一次循环
            for (int i=0;i<viewIds.size();i++){
                Long viewId = viewIds.get(i);
                member = dimension.getMember(viewId, membOrPropNum);
                if(member != null){
                    // A member found only in a later view and not already flagged is marked
                    // analyzable on the returned object.
                    if(!member.isAnalyzeMember()){
                        // 非主视图中找到的成员标记为可分析成员
                        if(i!=0){
                            member.setAnalyzeMember(true);
                        }
                    }
                    break;
                }
            }
        } else {
            // 科目成员的缓存中获取，处理在不在同一个版本中（多个版本）。
            member = accountMemberMap.get(membOrPropNum);
        }
        // 编码以._inv结尾的成员视为不存在
        if (membOrPropNum.endsWith("._inv")) {
            member = null;
        }
        // With canNull false, a missing member throws instead of returning null.
        if (member == null && !canNull) {
            throw new KDBizException(String.format(ResManager.loadKDString("\u7ef4\u5ea6%1$s\u6210\u5458%2$s\u4e3a\u7a7a\u6216\u8005\u4e0d\u5b58\u5728","MemberPermBatchServiceImpl_8",
                    "epm-eb-mservice",new Object[0]),dimensionStr,membOrPropNum));
        }
        return member;
    }

    /**
     * 初始化accountMemberMap，该Map只存储科目对应的Member信息
     */
    private  void initAccountMemberMap(){
        // Both maps are cleared first, so they hold only the members loaded for the current model.
        accountMemberMap.clear();
        accountIdMemberMap.clear();
        Set<Member> memberSet=new HashSet<>(16);
        Dimension dimension = modelCache.getDimension(SysDimensionEnum.Account.getNumber());
        // If isEbOrBgModel is true, every account member is used. Otherwise the members are the
        // union over all datasets of the current business model.
        if(ModelUtil.isEbOrBgModel(modelId)){
            memberSet.addAll(dimension.getAllMembers());
        }else {
            List<Long> datasetIds = DatasetServiceHelper.getInstance().getDataSetIdByBizModelId(bizModelId);
            for(Long datasetId:datasetIds){
                memberSet.addAll(dimension.getAllMembersByDataSetId(datasetId));
            }
        }
        // The same members are indexed by number for getMember and by id for the lookups that
        // start from stored ids.
        for (Member member : memberSet) {
            accountMemberMap.put(member.getNumber(), member);
            accountIdMemberMap.put(member.getId(), member);
        }
    }

    /**
     * 解析json串成为DimPermBatchRequest对象
     *
     * @param json 前端传递的json
     * @return 封装成的DimPermBatchRequest对象
     */
    @Override
    public DimPermBatchRequest parseObj(String json) {
        // fastjson maps the JSON onto the request type. Any parse failure is logged and returns
        // null, so callers must check for null.
        try {
            return JSONObject.parseObject(json,DimPermBatchRequest.class);
        }catch (Exception e){
            log.error("MemberPermBatchServiceImplParseObjError:" + ExceptionUtils.getStackTrace(e), e);
            return null;
        }

    }

    /**
     * 初始化缓存
     * 
     * @param model 体系id
     * @param bizModel 业务模型id
     */
    @Override
    public void initCache(Long model, Long bizModel) {
        // Every later step reads these fields, so this must run before doBatchSaveDataPerm on the
        // same instance.
        this.modelId = model;
        this.isBGMDModel = ModelServiceHelper.isBGMDModel(modelId);
        if (this.isBGMDModel) {
            // For models where isBGMDModel is true, the given business model id is used as is.
            this.bizModelId = bizModel;
        }else {
            // Other BG models use their annual budget business model, found by its number. If none
            // exists, bizModelId keeps its current value.
            if(ModelUtil.isBGModel(modelId)){
                QFBuilder qfBuilder=new QFBuilder();
                qfBuilder.add(new QFilter("model", "=", modelId));
                qfBuilder.add(new QFilter("number", "=", BizModelEnum.AUNNALBUDGET.getNumber()));
                DynamicObject annualBizModel=
                        BusinessDataServiceHelper.loadSingle("eb_businessmodel", "id", qfBuilder.toArrays());
                if(annualBizModel != null ){
                    this.bizModelId =annualBizModel.getLong("id");
                }
            }else{
                // All remaining models have no business model, which is recorded as 0.
                this.bizModelId = 0L;
            }
        }
        // Both caches are fetched for the model just set. getMember, the property lookups and the
        // record utilities read them.
        modelCache = ModelCacheContext.getOrCreate(modelId);
        propCache = MemberPropCacheService.getOrCreate(modelId);
    }
}
