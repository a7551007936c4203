package kd.epm.eb.model.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.UserUtils;

/**
 * Model helpers.
 */
public class ModelUtil {

    /** The permission item "view" of the host's permission grants. */
    public static final String PERM_VIEW = "view";

    /**
     * The ids of the models of that application type on which the current user may view the entity, checked by the
     * host per model in the app of that type; empty when the app is not installed.
     */
    public static Set<Long> getModelIdsWithPerm(String entityNumber, ApplicationTypeEnum app) {
        Set<Long> modelIds = new HashSet<>(16);
        // If the app is not installed, no models are returned and nothing is queried.
        AppInfo appInfo = AppMetadataCache.getAppInfo(app.getAppnum());
        if (appInfo == null) {
            return modelIds;
        }
        long userId = UserUtils.getUserId();
        // The BGBD app holds the base data (member permissions) of every model, whatever its type.
        QFilter[] filters = app == ApplicationTypeEnum.BGBD ? new QFilter[0] : new QFilter[]{new QFilter("reporttype", "=", app.getIndex())};
        for (DynamicObject model : QueryServiceHelper.query("epm_model", "id", filters)) {
            long modelId = model.getLong("id");
            // A non-zero result counts as granted. There is one permission call per model, so the
            // cost grows with the number of models.
            if (PermissionServiceHelper.checkPermission(userId, "epm_model", modelId, appInfo.getAppId(), entityNumber, PERM_VIEW) != 0) {
                modelIds.add(modelId);
            }
        }
        return modelIds;
    }

    public static boolean isBGModel(Long modelId) {
        // A missing model or an unmapped type gives null, so the result is false.
        return ApplicationTypeEnum.BG == getApp(modelId);
    }

    public static boolean isEbOrBgModel(Long modelId) {
        ApplicationTypeEnum app = getApp(modelId);
        // As in isBGModel, a missing model or an unmapped type gives false.
        return ApplicationTypeEnum.EB == app || ApplicationTypeEnum.BG == app;
    }

    private static ApplicationTypeEnum getApp(Long modelId) {
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "reporttype", new QFilter[]{new QFilter("id", "=", modelId)});
        return model == null ? null : ApplicationTypeEnum.getEnumByIndex(model.getString("reporttype"));
    }
}
