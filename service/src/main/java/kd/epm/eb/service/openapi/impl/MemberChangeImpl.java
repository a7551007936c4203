package kd.epm.eb.service.openapi.impl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.business.servicehelper.DimensionServiceHelper;
import kd.epm.eb.common.cache.DimMembPermVerHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

/**
 * What member update, delete, move and updateName share: the request (modelNumber, dimNumber and members, each named
 * by its number), the user's permission on the members, the result (success: numbers; errors: number -> message)
 * and, after a change, the refreshes that addNew does. As in addNew, a request with any error writes nothing.
 */
abstract class MemberChangeImpl extends AbstractImpl {

    /**
     * The base verify is given these keys as the ones the request must carry.
     */
    private static final String[] compelKeys = {"modelNumber", "dimNumber", "members"};

    /**
     * Results are kept on the instance and handed out as-is in the result map, so each request
     * needs a new instance, as the get factories give.
     */
    protected final Set<String> success = new LinkedHashSet<>();

    protected final Map<String, String> errors = new LinkedHashMap<>();

    protected MemberChangeImpl(@NotNull LogStats log) {
        super(log);
    }

    protected Map<String, Object> run(@NotNull Map<String, Object> params, Type type) {
        try {
            ApiObject apiObject = verify(params, compelKeys, type, true);
            Map<String, Object> result = new HashMap<>(2);
            result.put(ApiConstant.SUCCESS, success);
            result.put(ApiConstant.ERRORS, errors);
            // With no members, the result has empty success and errors, and neither permission nor
            // change runs.
            if (!apiObject.members.isEmpty()) {
                // 校验成员权限
                verifyFunPerm(apiObject, errors, type);
                // find reads cacheDim, so it must be set before change.
                apiObject.cacheDim = getModelCache(apiObject.model.getLong("id")).getDimension(apiObject.dimNumber);
                change(apiObject);
            }
            return result;
        } finally {
            // Runs even when verify throws.
            destory();
        }
    }

    /** Checks the request members, recording errors by number, and writes the change only when there is none. */
    protected abstract void change(ApiObject apiObject);

    /** The member of the dimension's own tree with that number, or null after recording the error. */
    protected Member find(ApiObject apiObject, String number) {
        // The lookup ignores views. A null number is recorded under the key "null".
        Member member = number == null ? null : apiObject.cacheDim.getMemberByNoView(number);
        if (member == null) {
            addError(String.valueOf(number), ResManager.loadResFormat("维度成员“%1”不存在。", "MemberChangeImpl_0", "epm-eb-mservice", number));
        }
        return member;
    }

    protected void addError(String number, String message) {
        // A number that fails more than one check keeps every message, joined by CRLF.
        errors.merge(number, message, (old, add) -> old + "\r\n" + add);
    }

    /**
     * As addNew after saving: the members of these numbers go to the cube anew, the dimension's versions are raised,
     * the parents' leaf flags are set from their children, and the model cache is dropped.
     */
    protected void refresh(ApiObject apiObject, Set<String> cubeNumbers, Set<Long> parents) {
        Long modelId = apiObject.model.getLong("id");
        Long dimensionId = apiObject.dimension.getLong("id");
        IModelCacheHelper modelCacheHelper = getModelCache(modelId, true);
        // A delete passes an empty set, so nothing goes to the cube for it.
        if (!cubeNumbers.isEmpty()) {
            Model model = modelCacheHelper.getModelobj();
            List<Member> members = modelCacheHelper.getMembers(apiObject.dimNumber, cubeNumbers);
            if (model.isModelByEB()) {
                EbShrekOlapServiceHelper.addCubeMembers(model, apiObject.dimNumber, members);
            } else {
                ShrekOlapServiceHelper.addCubeMembers(model, DatasetServiceHelper.getAllDatasets(modelId), apiObject.dimNumber, members, ShrekConfigServiceHelper.getBgMDConfig());
            }
        }
        CubeUtils.updateDimensionVersion(modelId, dimensionId);
        MemberPropCacheService.updateVersion(modelId, dimensionId);
        DimMembPermVerHelper.updateVer4MembChanged(0L, modelId, dimensionId, "afterBatViewMembChanged");
        // Parent id 0 is never given a leaf update. When only 0 is left, no update call is made.
        parents.remove(0L);
        if (!parents.isEmpty()) {
            DimensionServiceHelper.updateIsLeafByParentId(parents, modelId, dimensionId, apiObject.getMemberModel());
        }
        // This is last, so the next read builds the cache from the saved data.
        ModelCacheContext.removeModel(modelId);
    }
}
