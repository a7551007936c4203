/*
 * Checks a caller's request against a model before a cube operation. The default check method
 * finds the model from the "modelNumber" parameter. It then asks the permission service whether
 * the current user may perform the given permission code on the given entity within the "bgmd"
 * application. On success it returns the loaded model record; every failure throws KDBizException
 * instead of returning null.
 */
package kd.epm.eb.service.openapi.cube;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

import org.jetbrains.annotations.NotNull;

public interface ICubeCheckApi {

    public default DynamicObject check(@NotNull Map<String, Object> params, @NotNull String entityNumber, @NotNull String permissionCode) {
        Object modelNum = params.get("modelNumber");
        // instanceof rejects both a missing key and a non-string value such as a number, so the
        // shownumber filter below always compares a String.
        if (!(modelNum instanceof String)) {
            throw new KDBizException(ResManager.loadKDString("体系编码为空或者数据格式有误。", "CommonApi_3", "epm-eb-mservice"));
        }
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache("epm_model", "id, shownumber", new QFilter[]{new QFilter("shownumber", "=", modelNum)});
        if (model == null) {
            throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonApi_5", "epm-eb-mservice", modelNum));
        }
        Long modelId = model.getLong("id");

        AppInfo app = AppMetadataCache.getAppInfo("bgmd");
        if (app == null) {
            throw new KDBizException(ResManager.loadResFormat("暂无“%1”的应用操作权限。", "EBPermission_2", "epm-eb-common", "bgmd"));
        }
        int checkResult = PermissionServiceHelper.checkPermission(UserUtils.getUserId(), "epm_model", modelId, app.getAppId(), entityNumber, permissionCode);
        // Only a result of 0 counts as denied; any other value lets the model through.
        if (checkResult == 0) {
            throw new KDBizException(ResManager.loadKDString("当前用户没有操作的权限", "CubeExportApi_0", "epm-eb-common"));
        }

        return model;
    }
}
