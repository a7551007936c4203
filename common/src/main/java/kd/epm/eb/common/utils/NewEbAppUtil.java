package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * New EB models: EB models marked as new (fisneweb), which work with datasets and custom properties as BGMD models do.
 */
public class NewEbAppUtil {

    public static boolean isNewEbModel(long modelId) {
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "isneweb", new QFilter("id", "=", modelId).toArray());
        // An unknown model gives false rather than an error.
        return model != null && model.getBoolean("isneweb");
    }
}
