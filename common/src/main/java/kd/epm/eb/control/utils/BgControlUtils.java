package kd.epm.eb.control.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Budget control helpers: names of the control record table of a business model and of its indexes.
 */
public class BgControlUtils {

    /** The control record table of a business model (RelevanceBillApi reads it), e.g. t_eb_cr30. */
    public static String getBgControlRecordTable(Long modelId, Long businessModelId) {
        // The name depends only on the business model id, so every model sharing that id reads the
        // same table.
        return "t_eb_cr" + businessModelId;
    }

    /** Index on the business id (fbizid). */
    public static String getBgControlRecordIndexNew(Long businessModelId) {
        // Index names share the table's prefix and id, so each table's indexes get distinct names.
        return "idx_eb_cr" + businessModelId + "_bizid";
    }

    /** Index on bill entity and bill number. */
    public static String getBgControlRecordEntityIndexNew(Long businessModelId) {
        return "idx_eb_cr" + businessModelId + "_entity";
    }

    /** Index on creation time, org, account and period. */
    public static String getBgControlRecordOrgAccIndexNew(Long businessModelId) {
        return "idx_eb_cr" + businessModelId + "_orgacc";
    }

    /** The control dimension rows (dimension, enable) set for a model's business model. */
    public static DynamicObjectCollection queryControlDimension(Long modelId, Long businessModelId) {
        // Both the model and the business model filter the rows, so rows set for another business
        // model are not returned.
        return QueryServiceHelper.query("eb_bgmcontroldimentry", "dimension.id,enable",
                new QFilter("head.model", "=", modelId).and("head.businessmodel", "=", businessModelId).toArray());
    }

    /** The ids of the enabled control dimensions among the rows. */
    public static Set<Long> getControlDimension(DynamicObjectCollection rows) {
        Set<Long> dimIds = new HashSet<>(16);
        for (DynamicObject row : rows) {
            // Disabled rows are skipped, and a dimension listed twice appears once in the set.
            if (row.getBoolean("enable")) {
                dimIds.add(row.getLong("dimension.id"));
            }
        }
        return dimIds;
    }
}
