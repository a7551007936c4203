package kd.epm.eb.common.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * Kinds of model by their report type.
 */
public class BizModel {

    /** True for an expense budget (EB) model, whose report type is "1". */
    public static boolean isEBByModel(DynamicObject model) {
        // A null model is never EB. The report type is compared as a string.
        return model != null && ApplicationTypeEnum.EB.getIndex().equals(model.getString("reporttype"));
    }
}
